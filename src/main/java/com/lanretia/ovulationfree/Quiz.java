package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

// quiz viewpager activity
/**
 * This activity is responsible for displaying the quiz using a ViewPager and SlidePagerAdapter.
 * It handles the navigation between quiz pages and applies themes and localization.
 */
public class Quiz extends Activity {
  // theme colors
  // The colors used for different themes.
  protected static String[] themeColors = new String[]{"#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2", "#2e83da", "#98291b", "#588428"};
  protected String lang = "en";
  protected SlidePagerAdapter adapter = null;
  protected ViewPager pager = null;
  protected int theme = 0;

  // get parameters from intent
  /**
   * Retrieves parameters from the intent, such as language, title, and theme.
   * This method initializes the activity's state based on the data received from the previous activity.
   */
  protected void applyIntentExtras() {
    // Every step below shares one catch, so a failure at any point silently skips the steps after
    // it (title, theme).
    try {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        String lang = extras.getString("lang");
        if (lang != null) {
          this.lang = lang;
        } else {
          this.lang = AppHelper.getLanguageCode();
        }
        // this.lang holds the extra or, when it is missing, the fallback.
        AppHelper.setLocale(this, this.lang);
        TextView titleView = (TextView) findViewById(AppHelper.getResourceId(this, "id", "quiztitle"));
        // title
        String title = extras.getString("quiz_title");
        // Without a "quiz_title" extra the title comes from the "quiz" string resource, then is
        // upper-cased for the current locale.
        if (title == null) {
          int resId = AppHelper.getResourceId(this, "string", "quiz");
          title = getResources().getString(resId);
        }
        if (titleView != null) titleView.setText(AppHelper.toUpperCaseLocale(title));
        // theme
        String theme = extras.getString("theme");
        if (theme != null) {
          // The theme extra is a numeric string indexing themeColors; a non-number throws and is
          // swallowed. Index 0 leaves the layout colors untouched.
          this.theme = Integer.parseInt(theme);
          if (this.theme > 0) applyThemeColor(this.theme);
        }
      }
    } catch (Exception e) {
    }
  }


  // fullscreen, no window title
  /**
   * Sets the activity to fullscreen mode.
   *
   * @param act The activity to set fullscreen mode on.
   */
  protected void setFullscreen(Activity act) {
    try {
      Window window = act.getWindow();
      // requestFeature only works before setContentView, so onCreate must call this first.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } catch (Throwable ignore) {
    }
  }

  // goto page
  /**
   * Navigates to a specific page in the ViewPager.
   *
   * @param pageno The page number to navigate to.
   */
  protected void goToPage(int pageno) {
    try {
      // This read has no effect; the result is discarded.
      pager.getCurrentItem();
      pager.setCurrentItem(pageno);
    } catch (Exception e) {
    }
  }

  // add event listener for page change
  /**
   * Adds a listener to the ViewPager that checks the selected page.
   *
   * @param pager The ViewPager to add the listener to.
   */
  protected void addPageChangeListener(ViewPager pager) {
    // Only onPageSelected acts; the other two callbacks are required by the interface.
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        // check the selected page
        isPageOk(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
    });
  }


  // apply global color to pager related views
  /**
   * Applies the selected theme color to the button bar.
   *
   * @param theme The theme index to apply.
   */
  protected void applyThemeColor(int theme) {
    try {
      // button bar
      View buttonBar = findViewById(AppHelper.getResourceId(this, "id", "buttonbar"));
      // apply theme color on layout elements
      int hexColor = AppHelper.parseColor(themeColors[theme]);
      // A zero color is taken as a parse failure and skipped.
      if (hexColor == 0) return;
      buttonBar.setBackgroundColor(hexColor);
    } catch (Exception e) {
    }
  }

  // setup quiz pager
  /**
   * Sets up the ViewPager and its adapter, and navigates to page 4.
   */
  protected void setupPager() {
    try {
      pager = (ViewPager) findViewById(AppHelper.getResourceId(this, "id", "viewPager"));
      adapter = new SlidePagerAdapter(this, lang);
      // A limit of 5 keeps all five pages (0..4) alive, so a page's state survives while swiping
      // away from it.
      pager.setOffscreenPageLimit(5);
      pager.setAdapter(adapter);

      addPageChangeListener(pager);
      // The pager opens on the last page, index 4, the same bound tapNext uses.
      goToPage(4);
    } catch (Exception e) {
    }
  }


  // is page ok to view
  /**
   * Checks if the given page reports itself as OK through its isOK method.
   *
   * @param pageno The page number to check.
   * @return true if the page is valid or the check fails, false otherwise.
   */
  protected boolean isPageOk(int pageno) {
    // The default is true, so a missing page, a page without isOK, or a failed call counts as OK.
    boolean isOk = true;
    try {
      Object fragment = adapter.pages.get(pageno);
      // isOK is found by reflection; it must be public, take no arguments and return Boolean or
      // boolean.
      Boolean result = (Boolean) fragment.getClass().getMethod("isOK").invoke(fragment);
      isOk = result.booleanValue();
    } catch (Exception e) {
    }
    return isOk;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  // viewpager activity
  /**
   * This method is called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      int res = AppHelper.getResourceId(this, "layout", "quizviewpager");
      // Placed before setContentView because window features cannot be requested after content is
      // set.
      setFullscreen(this);
      setContentView(res);
      // The extras are applied before setupPager, since the adapter is built with this.lang.
      applyIntentExtras();
      setupPager();
    } catch (Exception e) {
    }
  }


  // top button back
  public void tapBack(View v) {
    try {
      finish();
    } catch (Exception e) {
    }
  }

  // go next page, if possible
  /**
   * Handles the click event for the next button, navigating to the next page if possible.
   *
   * @param v The view that was clicked.
   */
  public void tapNext(View v) {
    try {
      // increase page no and goto page, if below 5
      int pageNo = pager.getCurrentItem();
      pageNo++;
      // Page 4 is the last; pressing next there does nothing.
      if (pageNo < 5) {
        goToPage(pageNo);
      }
    } catch (Exception e) {
    }
  }

  // go previous page, if possible
  /**
   * Handles the click event for the previous button, navigating to the previous page if possible.
   *
   * @param v The view that was clicked.
   */
  public void tapPrev(View v) {
    try {
      // decrease page no and goto page, if not negative
      int pageNo = pager.getCurrentItem();
      pageNo--;
      // At page 0 the previous button does nothing.
      if (pageNo >= 0) {
        goToPage(pageNo);
      }
    } catch (Exception e) {
    }
  }
}
