/*
 * Supplies a ViewPager with five QuizPage views, numbered 0 to 4, all built once up front for the
 * given language. The same page objects are re-added whenever the pager asks for them, and each
 * page serves as its own key. No pager state is saved or restored.
 */
package com.lanretia.ovulationfree;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SlidePagerAdapter extends PagerAdapter
{
    protected ArrayList<LinearLayout> pages;

    public SlidePagerAdapter(Context context, String lang)
    {
        try {
            pages = new ArrayList<>();
            pages.add(new QuizPage(context, lang, 0));
            pages.add(new QuizPage(context, lang, 1));
            pages.add(new QuizPage(context, lang, 2));
            pages.add(new QuizPage(context, lang, 3));
            pages.add(new QuizPage(context, lang, 4));
        }
        catch (Exception ex) { }
    }


    /**
     * Only detaches the view from the pager. The page stays cached in pages so that
     * instantiateItem can add it again.
     */
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView( (LinearLayout)view );
    }

    public void finishUpdate(View container)
    {
    }

    public int getCount()
    {
        // Returns five once construction has succeeded, since the list never grows or shrinks
        // afterwards.
        return pages.size();
    }

    /**
     * Adds the cached page to the container and returns it as its own key, which isViewFromObject relies on for
     * identity matching.
     */
    public Object instantiateItem(View container, int position)
    {
        LinearLayout page = pages.get(position);
        ((ViewPager) container).addView(page);
        return page;
    }

    public boolean isViewFromObject(View view, Object object)
    {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    public Parcelable saveState()
    {
        // Returning null means the pager keeps no adapter state across recreation, matching the
        // empty restoreState.
        return null;
    }

    public void startUpdate(View container)
    {

    }
}
