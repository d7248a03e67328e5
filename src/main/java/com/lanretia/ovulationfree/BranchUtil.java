/*
 * Wraps the Branch SDK. createDeepLink describes one page as a publicly indexed content object and
 * builds its link properties through createLinkProperties. When asked, it also opens a share sheet
 * through shareLink, with a listener from createShareListener. Each step logs or ignores its own
 * exceptions and returns null on failure.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public final class BranchUtil
{
	/**
	 * The content metadata pairs canonicalIdentifier with linkId, for instance "blog" with "en_4".
	 * The built object is not returned; every path ends in null.
	 */
	protected final static BranchUniversalObject createDeepLink(Activity activity,
				String canonicalIdentifier,
				String linkId, String pageTitle, String pageDesc, String pageIndexUrl, boolean bAlwaysShowShare)
	{
		try
		{
			BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
				.setCanonicalIdentifier(canonicalIdentifier)
				.setCanonicalUrl(pageIndexUrl)
				.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
				.setTitle(pageTitle)
				.setContentDescription(pageDesc)
				.setContentImageUrl("http://cyclediary.example/img/banner10.jpg")
				.addContentMetadata(canonicalIdentifier, linkId);

			// get the LinkProperties object (from the url)
			LinkProperties linkProperties = createLinkProperties(pageIndexUrl, activity);

			// With the flag false, the object and its properties are built but no sharing UI
			// appears.
			if (bAlwaysShowShare)
			{
				shareLink(activity, pageTitle, pageDesc, branchUniversalObject, linkProperties);
			}
		} catch (Exception ex)
			{Log.d("CycleDiary BranchUtil"," createDeepLink ex="+ex);}
		return null;
	}

	protected final static Branch.BranchLinkShareListener createShareListener(BranchUniversalObject branchUniversalObject)
	{
		try
		{
			// Every callback is empty, so share outcomes are not acted on.
			return new Branch.BranchLinkShareListener() {
				@Override
				public void onShareLinkDialogLaunched() {
				}
				@Override
				public void onShareLinkDialogDismissed() {
				}
				@Override
				public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
				}
				@Override
				public void onChannelSelected(String channelName) {
				}
			};
		} catch (Exception ex)
			{Log.d("CycleDiary BranchUtil"," makeListener ex="+ex);}
		return null;
	}

	/**
	 * The desktop URL and deep-view parameters are set first. Thanks to the inner try, a failure
	 * to read the app_title or GET_APP string drops only the two name parameters, not the whole
	 * properties object.
	 */
	protected final static LinkProperties createLinkProperties(String pageIndexUrl, Activity activity)
	{
		try
		{
			LinkProperties linkProperties = new LinkProperties();
			linkProperties.setFeature("sharing");
			linkProperties.addControlParameter("$desktop_url", pageIndexUrl);
			linkProperties.addControlParameter("$android_deepview", "lanretia_period_tracker");
			linkProperties.addControlParameter("$ios_deepview", "lanretia_period_tracker");
			try
			{
				int getAppTitleId = AppHelper.getResourceId(activity, "string", "app_title");
				String appTitle = activity.getResources().getString(getAppTitleId);
				int idGetApp = AppHelper.getResourceId(activity, "string", "GET_APP");
				String getApp = activity.getResources().getString(idGetApp);
				linkProperties.addControlParameter("$appname", appTitle);
				linkProperties.addControlParameter("$getapp", getApp);
			} catch (Exception ex)
				{Log.d("CycleDiary BranchUtil"," makeProperties xx="+ex);}
			return linkProperties;
		} catch (Exception ex)
			{Log.d("CycleDiary BranchUtil"," makeProperties ex="+ex);}
		return null;
	}

	protected final static void shareLink(Activity activity, String pageTitle, String pageDesc, BranchUniversalObject branchUniversalObject, LinkProperties linkProperties)
	{
		try
		{
			// Three sharing targets are marked as preferred in the sheet's style.
			ShareSheetStyle shareSheetStyle = new ShareSheetStyle(activity, pageTitle, pageDesc)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER);
			Branch.BranchLinkShareListener shareListener = createShareListener(branchUniversalObject);
			branchUniversalObject.showShareSheet(activity, linkProperties, shareSheetStyle, shareListener);
		} catch (Exception ex)
		{ }
	}


}
