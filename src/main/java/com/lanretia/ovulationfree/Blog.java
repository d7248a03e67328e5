/*
 * Full-screen activity that pages through numbered blog posts in a ViewPager. onCreate sets the
 * window flags before the layout. readIntentExtras then takes the language, theme colour and
 * requested post from the intent and works out how many pages exist. setupPager builds a
 * BlogPagerAdapter from those values and jumps to the requested page. The highest post number seen
 * is kept per language in a preference, so the page count grows as later posts are opened. The tap
 * handlers move between pages, share the current post through BranchUtil, or close the activity.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;

public class Blog extends Activity {

    // blog general settings
    protected String language = "en";
    /**
     * themeIndex picks one of these colours for the button bar; an index outside the array throws
     * inside applyBarColor and leaves the bar unchanged.
     */
    protected static String themeColors[] = { "#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2", "#2e83da","#98291b", "#588428"};

    protected ViewPager viewPager = null;
    protected BlogPagerAdapter pagerAdapter = null;

    protected int themeIndex = 0;           // index into themeColors
    protected int blogIndex = 0;            // go to which blog
    protected int blogCount = 1;            // number of blogs
    /**
     * Stays 0 unless applyBarColor parsed a colour, and is passed to the pager adapter either way.
     */
    protected int barColor = 0;             // SDK returned color from parsing the color string


    public Blog() {
        super( );
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            final int resId = AppHelper.getResourceId(this, "layout", "blogviewpager");
            // Window features must be requested before setContentView, so full screen comes first.
            // readIntentExtras then needs the inflated title view, and setupPager needs the
            // language, count and colour that readIntentExtras sets.
            setFullScreen(this);
            setContentView(resId);

            readIntentExtras();
            setupPager();
        }
        catch (Exception x) {
        }
    }


    // page pressed handlers
    public void tapShare(View x) {
        try {
            final int count = viewPager.getCurrentItem();
            // The adapter's page at the current position is cast to BlogPage, whose title, text
            // and number make up the shared link.
            BlogPage blogpage = (BlogPage) pagerAdapter.pages.get(count);

            shareDeeplink(blogpage.getTitle(), blogpage.getBlogText(), blogpage.getBlogNumber(), true);
        }
        catch (Exception e) {}
    }

    public void tapPrev(View x) {
        try {
            int count = viewPager.getCurrentItem();
            count--;
            // On the first page the tap does nothing.
            if (count >= 0) {
                goToPage(count);
            }
        }
        catch (Exception e) {}
    }


    public void tapNext(View x) {
        try {
            int count = viewPager.getCurrentItem();
            count++;

            // On the last page, index blogCount - 1, the tap does nothing.
            if (count < blogCount) {
                goToPage(count);
            }
        }
        catch (Exception e) {}
    }


    public void tapBack(View x) {
        try {
            finish();
        }
        catch (Exception e) {}
    }

    /*********************************************************************
     Helpers
     ********************************************************************/

    // share 'deeplink' with other apps
    public void shareDeeplink(final String title, final String text, final int blogNum, final boolean share) {
        try {
            // The link name joins the language and post number, for example "en_5" for post 5 in
            // English.
            String blogLinkName = language + "_" + blogNum;
            BranchUtil.createDeepLink( this, "blog", blogLinkName, title, text, "http://cycleapp.example/blog/", share );
        }
        catch (Exception x) {
            Log.d("Lanretia Blog", " deeplinkBranch ex=" + x);
        }
    }

    // let Intent extras between activities send data to Blog
    protected void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();

            // Without extras the defaults stay: language "en", post 0 and a single page.
            if (extras != null) {
                String str = null;
                int lastBlogIndex = 0;

                str = extras.getString("lang");
                if (str != null) {
                    language = str;
                }
                else {
                    language = AppHelper.getLanguageCode();
                }

                // language holds the extra or, when it is missing, the device code above.
                AppHelper.setLocale(this, language);
                int resId = AppHelper.getResourceId(this, "id", "blogtitle");
                TextView tv = (TextView) findViewById(resId);
                resId = AppHelper.getResourceId(this, "string", "blog");

                String blogtitle = getResources().getString(resId);
                if (blogtitle == null) {
                    blogtitle = "Blog";
                }

                if (tv != null) {
                    tv.setText(AppHelper.toUpperCaseLocale(blogtitle));
                }

                // A non-numeric theme or blog_num throws and skips every step after it, leaving
                // the defaults for those fields.
                str = extras.getString("theme");
                if (str != null) {
                    themeIndex = Integer.parseInt(str);
                    applyBarColor(themeIndex);
                }

                str = extras.getString("blog_num");
                if (str != null) {
                    blogIndex = Integer.parseInt(str);

                    // A negative blog_num opens the last saved post, and one higher than the saved
                    // value becomes the new last post. With 4 saved, blog_num 7 saves 7 and gives
                    // 8 pages, while blog_num -1 opens post 4 with 5 pages.
                    lastBlogIndex = getLastBlogIndex();
                    if (blogIndex < 0) {
                        blogIndex = lastBlogIndex;
                    }
                    else {
                        if (blogIndex > lastBlogIndex) {
                            saveLastBlogIndex( blogIndex );
                            lastBlogIndex = blogIndex;
                        }
                    }

                    blogCount = lastBlogIndex + 1;
                }

                // With nothing saved, getLastBlogIndex gives -1, so blog_num -1 yields index -1
                // and count 0; these checks raise that to post 0 and one page.
                if (blogIndex < 0) {
                    blogIndex = 0;
                }

                if (blogCount < 1) {
                    blogCount = 1;
                }

                // The cap also bounds the offscreen page limit that setupPager takes from
                // blogCount.
                if (blogCount > 1000) {
                    blogCount = 1000;
                }
            }
        }
        catch (Exception x) {

        }
    }


    protected void attachPageListener(final ViewPager pager) {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            // Each newly selected page gets its isOK check.
            public void onPageSelected(int pageid) {
                isPageReady(pageid);
            }
        });
    }

    protected void applyBarColor(int themeIndex) {
        try {
            final int resId = AppHelper.getResourceId( this, "id", "blogbuttonbar" );
            View buttonbar = findViewById( resId );

            // look up color in themeColors string array
            int color = AppHelper.parseColor(themeColors[themeIndex]);

            // Make sure string is parsed
            if (color == 0) {
                return;
            }

            // A parsed colour paints the bar and is kept in barColor for the pager adapter; a
            // result of 0 leaves both untouched.
            buttonbar.setBackgroundColor( color );
            barColor = color;
        }
        catch (Exception x) { }
    }

    /**
     * Calls the page object's public isOK method by reflection and returns its result; any
     * failure, such as a bad index or a missing method, counts as ready.
     */
    protected boolean isPageReady(int pageId) {
        try {
            boolean ok = true;

            Object blogpage = pagerAdapter.pages.get(pageId);
            Class<?> blogPageClass = blogpage.getClass();
            Method methodIsOK = blogPageClass.getMethod("isOK");
            ok = (Boolean) methodIsOK.invoke( blogpage, (Object[])null );
            return ok;
        }
        catch (Exception ee) { return true; }
    }

    protected void setupPager() {
        try {
            int resId = AppHelper.getResourceId( this, "id", "blogViewPager" );
            viewPager = (ViewPager) findViewById( resId );
            pagerAdapter = new BlogPagerAdapter( this, language, blogCount, barColor );
            // The offscreen limit equals the page count, so every page stays built once created,
            // and swiping back does not rebuild it.
            viewPager.setOffscreenPageLimit(blogCount);
            viewPager.setAdapter( pagerAdapter );

            attachPageListener( viewPager );

            goToPage( blogIndex );
            // Called directly so the starting page is checked as well as the pages the listener
            // reports.
            isPageReady( blogIndex );
        }
        catch (Exception x) { }
    }

    protected void setFullScreen( final Activity activity ) {
        try {
            // go fullscreen
            Window window = activity.getWindow();

            window.requestFeature( Window.FEATURE_NO_TITLE );
            window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        catch (Throwable x) { }
    }

    protected int getLastBlogIndex() {
        try {
            int lastBlogIndex = -1;
            // The key is per language, for example "lastblog_en"; a missing or unreadable value
            // gives -1, meaning no post is saved.
            final String lastIndexString = AppHelper.getPreference(this, "lastblog" + "_" + language);
            if (lastIndexString != null) {
                lastBlogIndex = Integer.parseInt( lastIndexString );
            }

            return lastBlogIndex;
        }
        catch (Exception x) { }
        return -1;
    }

    protected void saveLastBlogIndex( final int lastBlogIndex ) {
           try {
            AppHelper.savePreference(this, "lastblog" + "_" + language, String.valueOf(lastBlogIndex));
        }
        catch (Exception x) { }
    }

    protected void goToPage( final int pageIndex ) {
        try {
            int selectedPage = viewPager.getCurrentItem();
            // Indices outside 0 to blogCount - 1 are ignored.
            if (pageIndex < 0 || pageIndex >= blogCount) { // not an existing page yet
                return;
            }
            else {
                viewPager.setCurrentItem( pageIndex );
            }
        }
        catch (Exception x) { }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
