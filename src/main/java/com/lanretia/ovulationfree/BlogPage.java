/*
 * Shows one page of a multi-day blog whose content is a JSON array, taken from a SharedPreferences
 * cache or else fetched over HTTP with OkHttp. Control runs from isOK to loadBlog, then to
 * loadFromCache or fetchBlog. Both routes end in applyBlogData, which fills the inflated layout
 * and parses the body through parseBlogContent; for fetched data it also writes the cache entry
 * and registers a Branch deep link. The needsFetch flag decides whether the next isOK call starts
 * a load, and loaded keeps cached data from being saved or indexed again. The Context passed in is
 * cast to Activity throughout.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class BlogPage extends LinearLayout
{
	protected Context context = null;
	protected LayoutInflater inflater = null;
	
	protected View rootView = null;
	protected TextView dayTitleView = null;
	
	/**
	 * Page index, compared with lastDay to hide the next-day button and with 0 to hide the
	 * previous-day button, and used in both the cache key and the request URL.
	 */
	protected int blogNumber = 0;
	protected int lastDay = 0;
	/**
	 * True while this page still has to be loaded; isOK clears it before loading, a successful
	 * applyBlogData keeps it cleared, and network or parse errors set it again so the next isOK
	 * call retries.
	 */
	protected boolean needsFetch = true;
	/**
	 * Set by loadFromCache just before it applies cached data, so applyBlogData can tell cached
	 * data from freshly fetched data.
	 */
	protected boolean loaded = false;
	protected int textColor = 0;
	
	protected String title = "";
	protected String text = "";
	
	protected String language = "en";

	/**
	 * Builds the layout at once but loads no content; content arrives on the first isOK call. Any
	 * exception, including one from a Context that is not an Activity, is swallowed and leaves the
	 * page empty.
	 */
	public BlogPage(Context context, String lang, int blogNumber, int lastDay, int textColor)
	{
		super(context);
		try {
			this.context = context;
			this.language = lang;
			this.blogNumber = blogNumber;
			this.lastDay = lastDay;
			this.textColor = textColor;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			buildView();
		} catch(Exception ex){}
	}

	protected static boolean isNullOrEmpty(String dataString)
	{
		try {
			return dataString == null || dataString.isEmpty();
		} catch(Exception ex){}
		return true;
	}
	
	// errType: 1 = internet error, 2 = data error
	protected void showErrorDialog(int errType, String addString)
	{
		try {
			Activity activity = ((Activity) context);
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int getColorDarkId = AppHelper.getResourceId(activity, "color", "color_dark_translucent");
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(getColorDarkId)));
			dialog.setContentView(AppHelper.getResourceId(activity, "layout", "quizalert"));
			TextView alertText = (TextView) dialog.findViewById(AppHelper.getResourceId(activity, "id", "quizalerttext"));
			// errType 1 picks the err_internet string resource and errType 2 the err_data one.
			String txt = "";
			if (errType == 1)
			{
				txt = "err_internet";
			}
			else if (errType == 2)
			{
				txt = "err_data";
			}
			int txtId = AppHelper.getResourceId(activity, "string", txt);
			alertText.setText(getResources().getString(txtId));
			Button button = (Button) dialog.findViewById(AppHelper.getResourceId(activity, "id", "quizalertok"));
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try {
						dialog.dismiss();
					} catch (Exception ex) { }
				}
			});
			dialog.show();
		} catch (Exception ex) { }
	}
	
	/**
	 * Closes the body and then the response, after the body has already been read into a String;
	 * exceptions here are ignored.
	 */
	protected void closeResponse(Response response)
	{
		try {
			response.body().close();
			response.close();
		} catch (Exception ex) { }
	}

	protected void fetchBlog(String url)
	{
		try
		{
			final Activity activity = (Activity) context;
			
			Request request = new Request.Builder().url(url).build();
			
			// enqueue returns at once and calls back on an OkHttp worker thread, so the body is
			// read there and only applyBlogData, which touches views, is posted to the UI thread.
			Call client = (new OkHttpClient()).newCall(request);
			client.enqueue(new Callback() // get the blog from server, the result is applied by applyBlogData
			{
				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					if (response.isSuccessful())
					{
						// string() reads the whole body before closeResponse runs below; the final
						// copy is what the Runnable captures.
						final String body = response.body().string();
						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								applyBlogData(body);
							}
						});
					}
					else
					{
						// A status outside 200 to 299 is handled the same way as a network
						// failure.
						showInternetError();
					}
					closeResponse(response);
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					showInternetError();
					e.printStackTrace();
				}
			});
		} catch (Exception ex) { }
	}

	protected void showInternetError()
	{
		try
		{
			Activity activity = (Activity) context;
			// Set before the dialog is posted, so the next isOK call loads again; this runs on the
			// OkHttp thread, hence the post to the UI thread.
			needsFetch = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorDialog(1, null);
				}
			});
		} catch (Exception ex) { }
	}
	
	
	protected boolean loadFromCache()
	{
		loaded = false;
		try
		{
			// Combines language and page into the key; for example language en and page 3 give
			// "blog_en_3". saveToCache writes under the same key.
			String key = "blog_"+language+"_"+String.valueOf(blogNumber);
			String data = AppHelper.getPreference((Activity) context, key);
			// loaded is set before applyBlogData so the cached string is neither saved again nor
			// indexed; a missing or empty entry returns false and loadBlog fetches instead.
			if (data != null && data.length() != 0)
			{
				loaded = true;
				applyBlogData(data);
			}
		} catch (Exception ex) { }
		return loaded;
	}
	
	protected void buildView()
	{
		try {
			Activity activity = (Activity) context;
			int getId = AppHelper.getResourceId(activity, "layout", "blogpage");
			rootView = inflater.inflate(getId, null);
			LinearLayout itemLayout = (LinearLayout) rootView.findViewById(AppHelper.getResourceId(activity, "id", "quizcontainer"));
			dayTitleView = (TextView) rootView.findViewById(AppHelper.getResourceId(activity, "id", "blogdaytitle"));
			// A single-page blog, with page 0 and lastDay 0, hides both buttons.
			if (blogNumber == lastDay)
			{
				ImageButton button = (ImageButton) rootView.findViewById(AppHelper.getResourceId(activity, "id", "blognextday"));
				button.setVisibility(INVISIBLE);
			}
			if (blogNumber == 0)
			{
				ImageButton button = (ImageButton) rootView.findViewById(AppHelper.getResourceId(activity, "id", "blogprevday"));
				button.setVisibility(INVISIBLE);
			}
			addView(rootView);
		} catch (Exception ex) { }
	}

	protected int getBlogNumber()
	{
		return blogNumber;
	}
	
	/**
	 * Joins at most the first 30 space-separated pieces, turning newlines inside a piece into
	 * spaces and skipping empty pieces. Each kept word gets a leading space, so "a  b" gives " a
	 * b". The result serves as the indexing description.
	 */
	protected String getBlogText()
	{
		try {
			String txt = "";
			String[] words = text.split(" ");
			int max = words.length;
			if (max > 30) max = 30;
			for (int i=0;i<max;i++)
			{
				String word = words[i].trim().replace("\n"," ");
				if (word.length() > 0) txt = txt+" "+word;
			}
			return txt;
		} catch (Exception ex) { return ""; }
	}
	
	protected String getTitle()
	{
		return title;
	}

	/**
	 * Expects a JSON array whose first element is an array of strings: [0] blog number, [1] day
	 * number, [2] video link, [3] image URL, [4] author link, [5] author name, [6] body. For
	 * example [["2","14","","","","","<h>Intro|Some text"]] on page 2 sets the day title from 14,
	 * hides the video, image and author views, and shows the title and body.
	 */
	protected void applyBlogData(String data)
	{
		try
		{
			if (data == null || data.length() == 0) return;
			JSONArray blogArray = new JSONArray(data);
			int max = blogArray.length();
			if (max == 0) return;
			// parse dataresponse here
			// OK theres data on the server for the blog.
			JSONArray jitem = blogArray.getJSONArray(0);
			String tmp = jitem.getString(0);
			if (isNullOrEmpty(tmp)) return;
			// Data for another page returns without changing anything; a non-numeric value makes
			// parseInt throw, which reaches the catch below as a data error.
			if (Integer.parseInt(tmp) != blogNumber) return;
			tmp = jitem.getString(1);
			if (isNullOrEmpty(tmp)) return;
			setDay(tmp);
			// alright, now lets do the video link !
			final Activity activity = (Activity) context;
			tmp = jitem.getString(2);
			boolean noVideo = isNullOrEmpty(tmp);
			int videoRef = AppHelper.getResourceId(activity, "id", "blogvideo");
			TextView videoView = (TextView) rootView.findViewById(videoRef);
			if (noVideo)
			{
				// No video link.
				videoView.setVisibility(GONE);
			}
			else
			{
				// Great, there's a video link !
				String playVideo = "PLAY_VIDEO";
				int getTextId = AppHelper.getResourceId(activity, "string", playVideo);
				playVideo = getResources().getString(getTextId);
				videoView.setVisibility(VISIBLE);
				videoView.setText(playVideo);
				underlineText(videoView, playVideo);
				final String ytLink = tmp;
				videoView.setOnClickListener(new OnClickListener() { // handle link
					@Override
					public void onClick(View v) {
						openUrl(ytLink);
					}
				});
			}
			
			// null imgUrl
			tmp = jitem.getString(3);
			boolean noImgDl = isNullOrEmpty(tmp);
			int imageRef = AppHelper.getResourceId(activity, "id", "blogimage");
			WebView img = (WebView) rootView.findViewById(imageRef);
			if (noImgDl)
			{
				img.setVisibility(GONE);
			}
			else
			{
				// A fresh random query string on every load keeps the WebView from reusing a
				// cached copy of the image.
				String avoidCache = "?"+AppHelper.generateRandomId();
				String imgUrl = tmp+avoidCache;
				loadImage(imgUrl, img);
			}
			
			// null authUrl
			tmp = jitem.getString(4);
			boolean noAuthUrl = isNullOrEmpty(tmp);
			int authRef = AppHelper.getResourceId(activity, "id", "blogauthor");
			TextView authorView = (TextView) rootView.findViewById(authRef);
			if (noAuthUrl)
			{
				authorView.setVisibility(GONE);
			}
			else
			{
				// ha ha, there's an author :)
				String authUrl = tmp;
				// The author link is shown only when a display name in field 5 is present too;
				// otherwise the view keeps the visibility the layout gave it.
				tmp = jitem.getString(5);
				if (!isNullOrEmpty(tmp))
				{
					authorView.setVisibility(VISIBLE);
					authorView.setText(tmp);
					underlineText(authorView, tmp);
					authorView.setOnClickListener(new OnClickListener() { // handle link
						@Override
						public void onClick(View v) {
							openUrl(authUrl);
						}
					});
				}
			}
			
			// Field 6 must exist; a missing index makes getString throw, and the page is reported
			// as a data error.
			tmp = jitem.getString(6);
			parseBlogContent(tmp); // "|" separated lines, each line may carry a command.
	
			// Reached only after every field parsed; an earlier return leaves needsFetch
			// unchanged, and an exception sets it again below.
			needsFetch = false;
			
			// Only freshly fetched data is written to the cache and indexed; data replayed from
			// the cache skips both steps.
			if (!loaded) // if it was NOT loaded from cache, then store to cache
			{
				saveToCache(data);
				indexingBranch();     // let Branch index this blog page
			}
		} catch (Exception ex) {
			// Malformed data: the data error is shown and the next isOK call loads again.
			needsFetch = true;
			showErrorDialog(2, null);
		}
	}

	/**
	 * Registers this page with Branch using the parsed title, the first body words from
	 * getBlogText as the description, and an identifier of language and page, such as "en_4" for
	 * English page 4. Because everywhere is false, no share sheet opens. This must run after
	 * parseBlogContent, or the title and description are empty.
	 */
	public void indexingBranch()
	{
		try
		{
			Activity activity = (Activity) context;
			
			String title = getTitle();
			String keywords = getBlogText();
			
			int blogNum = getBlogNumber();
			String domain = "http://cyclediary.example/blog/";
			String linktag = "blog";
			String keybranch = language+"_"+blogNum; // blog ID is lang_blognumber
			String description = keywords;
			boolean everywhere = false;
			BranchUtil.createDeepLink(activity, linktag, keybranch, title, description, domain, everywhere);
			
		} catch(Exception ex) { Log.d("CycleDiary BlogPage"," indexingBranch ex="+ex); }
	}

	/**
	 * Starts a load only when needsFetch is set, and clears the flag first, so repeated calls
	 * during a request start no second one. It returns true right after an asynchronous fetch
	 * starts, and false when a synchronous step, such as a cache entry that fails to parse, sets
	 * needsFetch again.
	 */
	public boolean isOK()
	{
		if (needsFetch)
		{
			needsFetch = false;
			loadBlog();
		}
		return !needsFetch;
	}

	/**
	 * Splits the body on "|" and turns "<n>" into a newline. A line with "<h>" loses the tag, goes
	 * through AppHelper.toUpperCaseLocale and replaces the title, so the last header wins. A line
	 * with "<b>" is treated the same way but appended to text, and any other line is appended as
	 * is. Lines join with no separator, so "<h>Hi|one<n>|two" yields the title from "Hi" and the
	 * text one, newline, two.
	 */
	protected void parseBlogContent(String dataRaw)
	{
		try {
			final Activity activity = (Activity) context;
			
			// split raw string into lines, then attempt to parse each line...
			String[] lines = dataRaw.split("\\|");
			
			for (String line : lines) // use <h> for title , use <b> to make a line bold , use <n> to force newline
			{
				// replace <n> with "\n"
				line = line.replace("<n>", "\n");
				
				// check if this is a header.
				if (line.contains("<h>"))
				{
					// this is the header !!! This is the Title !
					line = line.replace("<h>", "");
					line = AppHelper.toUpperCaseLocale(line);
					title = line;
				}
				else
				{
					// OK this is no header .. is it bold ?
					if (line.contains("<b>"))
					{
						// bold line
						line = line.replace("<b>", "");
						line = AppHelper.toUpperCaseLocale(line);
						text += line;
					}
					else
					{
						// no header or bold, so it's just text!
						text += line;
					}
				}
			}
			
			// Now apply the data
			boolean nullTitle = isNullOrEmpty(title);
			boolean nullText = isNullOrEmpty(text);
			int titleRef = AppHelper.getResourceId(activity, "id", "blogtitle");
			TextView titleText = (TextView) rootView.findViewById(titleRef);
			int textRef = AppHelper.getResourceId(activity, "id", "blogtext");
			TextView blogText = (TextView) rootView.findViewById(textRef);
			// Title and body are shown only together; if either one is empty, both are hidden.
			if (nullTitle || nullText)
			{
				titleText.setVisibility(GONE);
				blogText.setVisibility(GONE);
			}
			else
			{
				titleText.setTextColor(textColor);
				titleText.setText(title);
				blogText.setText(text);
				titleText.setVisibility(VISIBLE);
				blogText.setVisibility(VISIBLE);
			}
		} catch (Exception ex) { }
	}
	
	/**
	 * Cache first; only a miss builds the request URL. For example language en and page 3 give the
	 * base URL followed by "&lang=en&bnum=3".
	 */
	protected void loadBlog()
	{
		try
		{
			if (!loadFromCache())
			{
				// nothing in cache, need fetch.
				String baseUrl = "https://cyclediary.example/blog/blog.php?";
				String paramLang = "&lang="+language;
				String paramDay = "&bnum="+blogNumber;
				String fetchUrl = baseUrl + paramLang + paramDay;
				fetchBlog(fetchUrl);
			}
		} catch (Exception ex) { }
	}

	/**
	 * Writes under the same key that loadFromCache reads; an empty string is not stored.
	 */
	protected void saveToCache(String txt)
	{
		try {
			if (txt.length() == 0) return;
			String key = "blog_"+language+"_"+String.valueOf(blogNumber);
			AppHelper.savePreference((Activity)context, key, txt);
		} catch(Exception ex) {}
	}
	
	protected void underlineText(TextView dl, String txt)
	{
		try
		{
			SpannableString content = new SpannableString(txt);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			dl.setText(content);
		} catch (Exception ex) { }

	}
	
	protected void loadImage(String imgUrl, WebView webView)
	{
		try
		{
			webView.setVisibility(VISIBLE);
			webView.setWebViewClient(new BlogWebViewClient());
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webView.loadUrl(imgUrl);
		} catch (Exception ex) { }
	}
	
	/**
	 * Returning false lets the WebView itself follow any navigation from the image page instead of
	 * handing it to another app.
	 */
	private class BlogWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
	}
	
	/**
	 * Turns the day number into a timestamp by multiplying by 86400, the seconds in a day, so day
	 * 14 becomes 1209600. The formatted result goes through AppHelper.toUpperCaseLocale; a null
	 * format result leaves the title unchanged.
	 */
	protected void setDay(String day)
	{
		try {
			int intDay = Integer.parseInt(day);
			long timestamp = intDay*60*60*24;
			String title = AppHelper.formatTimestamp(context, timestamp);
			if (title == null) return;
			title = AppHelper.toUpperCaseLocale(title);
			dayTitleView.setText(title);
		} catch (Exception ex) { }
	}
	
	protected void openUrl(String url)
	{
		try {
			AppHelper.openUrl((Activity)context,url);
		} catch(Exception ex) { }
	}
}
