/*
 * Supplies a pager with blog pages that are all built in the constructor, one BlogPage per index,
 * and kept in a list for the adapter's lifetime; instantiateItem and destroyItem only attach and
 * detach those same views.
 */
package com.lanretia.ovulationfree;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class BlogPagerAdapter extends PagerAdapter
{
	protected ArrayList<LinearLayout> pages = null;
	
	public BlogPagerAdapter(Context context, String language, int numPages, int textColor)
	{
		try {
			pages = new ArrayList<LinearLayout>();
			for (int i=0;i<numPages;i++)
			{
				// Each page is told the last index, numPages - 1, so with 5 pages, page 4 hides
				// its next button.
				pages.add(new BlogPage(context, language, i, numPages-1, textColor));
			}
		} catch (Exception ex) {}
	}
	
	@Override
	public int getCount()
	{
		return pages.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The page view itself is the key object that instantiateItem returns.
		return view == object;
	}
	
	// Returns the view at position
	@Override
	public Object instantiateItem(View collectionView, int position)
	{
		View curPageView = pages.get(position);
		((ViewPager) collectionView).addView(curPageView);
		return curPageView;
	}
	
	// Remove the page view from the pager
	@Override
	public void destroyItem(View collectionView, int position, Object view)
	{
		((ViewPager) collectionView).removeView((LinearLayout) view);
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
	@Override
	public Parcelable saveState() { return null; }
	@Override
	public void finishUpdate(View container) {}
	@Override
	public void startUpdate(View container) {}

}
