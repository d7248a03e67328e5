/*
 * Shows a full-screen, untitled FAQ screen with a question list filled by a FaqAdapter, plus a
 * search box, a share button and a back button. onCreate builds the screen in a fixed order.
 * Window features are set before setContentView, and the intent extras (locale and theme index)
 * are read before the theme colours are applied. Then the title, the search button and the list
 * are set up. searchFaq asks the adapter for a matching position, scrolls there, and selects that
 * row later on the main looper. Each setup step catches its own exceptions, so a missing view or
 * resource leaves only that part of the screen unset.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class Faq extends Activity
{
  /**
   * Palette indexed by themeIndex. An index outside 0..7 throws in applyThemeColors, which is
   * caught, so the bars keep their layout colours.
   */
  protected static String[] themeColors = { "#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2", "#2e83da", "#98291b", "#588428" };

  protected ListView listView = null;

  protected FaqAdapter adapter = null;

  /**
   * Stays 0 (the first palette entry) unless the intent supplies a "theme" extra.
   */
  protected int themeIndex = 0;

  public void openDeepLink( String title, String description, boolean showShareBar )
  {
    try
    {
      BranchUtil.createDeepLink( this, "faq", "faq", title, description, "http://cycleapp.example", showShareBar );
    }
    catch( Exception ex )
    {
      // Deep-link failures are only logged under this tag and never reach the caller.
      Log.d( "Cycleapp:faq", " deeplinkBranch ex=" + ex );
    }
  }

  protected void searchFaq()
  {
    try
    {
      EditText et = ( EditText ) this.findViewById( AppHelper.getResourceId( this, "id", "faqsearch" ) );

      // A missing search field makes the search run on the empty string.
      String text = ( et == null ) ? "" : et.getText().toString();

      int position = adapter.findQuestion( text );

      // A negative position means no match, so the list neither scrolls nor changes selection.
      if( position < 0 )
      {
        return;
      }

      // select the result after the smooth scroll has had time to run
      listView.smoothScrollToPosition( position );

      // The Runnable can capture only final locals, hence these copies of the field and the
      // position.
      final ListView list = listView;

      final int p = position;

      final Runnable delayResultsRunnable = new Runnable()
      {
        public void run()
        {
          list.setSelection( p );
        }
      };

      Handler handler = new Handler( Looper.getMainLooper() );

      handler.postDelayed( delayResultsRunnable, 1300 );

    }
    catch( Exception ex )
    {
    }
  }

  protected void applyIntentExtras()
  {
    try
    {
      Bundle bundle = getIntent().getExtras();

      if( bundle != null )
      {
        String lang = bundle.getString( "lang" );
        // Without a "lang" extra the app's current language code is used. The locale is set only
        // when the intent has extras at all.
        if( lang == null )
        {
          lang = AppHelper.getLanguageCode();
        }
        AppHelper.setLocale( this, lang );

        String t = bundle.getString( "theme" );
        // The theme arrives as a string. For example, "2" selects "#38a3b3". A non-numeric value
        // throws, and the exception is caught, so themeIndex keeps its value.
        themeIndex = ( t == null ) ? themeIndex : Integer.parseInt( t );
      }
    }
    catch( Exception ex )
    {
    }
  }

  @Override
  public void finish()
  {
    super.finish();
  }

  protected void setupWindow( Activity activity )
  {
    try
    {
      Window window = activity.getWindow();
      // requestFeature must run before setContentView, which is why onCreate calls setupWindow
      // first.
      window.requestFeature( Window.FEATURE_NO_TITLE );
      window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }
    catch( Throwable t )
    {
    }
  }

  protected void populateList()
  {
    try
    {
      adapter = new FaqAdapter( this );
      adapter.notifyDataSetChanged();
      listView.setAdapter( adapter );
    }
    catch( Exception ex )
    {
    }
  }

  protected void setTitleText()
  {
    try
    {
      TextView tv = ( TextView ) this.findViewById( AppHelper.getResourceId( this, "id", "faqtitle" ) );

      String title = getResources().getString( AppHelper.getResourceId( this, "string", "FAQ" ) ).toUpperCase();

      if( title != null )
      {
        tv.setText( title );
      }
    }
    catch( Exception ex )
    {
    }
  }

  protected void setupSearchButton()
  {
    try
    {
      ImageButton ib = ( ( ImageButton ) this.findViewById( AppHelper.getResourceId( this, "id", "faqsearchbutton" ) ) );

      ib.setOnClickListener( new View.OnClickListener()
      {
        public void onClick( View v )
        {
          searchFaq();
        }
      } );
    }
    catch( Exception ex )
    {
    }
  }

  protected void applyThemeColors()
  {
    try
    {
      View bar = this.findViewById( AppHelper.getResourceId( this, "id", "faqbuttonbar" ) );
      View searchBar = this.findViewById( AppHelper.getResourceId( this, "id", "faqsearchbar" ) );

      int col = AppHelper.parseColor( themeColors[ themeIndex ] );

      // A parsed colour of 0 leaves both bars with their existing backgrounds.
      if( col == 0 )
      {
        return;
      }

      bar.setBackgroundColor( col );
      searchBar.setBackgroundColor( col );
    }
    catch( Exception ex )
    {
    }
  }

  protected void initListView()
  {
    try
    {
      listView = ( ListView ) this.findViewById( AppHelper.getResourceId( this, "id", "faqlist" ) );

      // populateList uses listView, so the lookup must come first. If the view is missing,
      // setAdapter throws and the exception is caught.
      populateList();
    }
    catch( Exception ex )
    {
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    try
    {
      int layout = AppHelper.getResourceId( this, "layout", "faq" );

      setupWindow( this );

      setContentView( layout );

      // Runs before applyThemeColors so that the colour chosen reflects the intent's theme index.
      applyIntentExtras();

      applyThemeColors();

      setTitleText();

      setupSearchButton();

      initListView();
    }
    catch( Exception ex )
    {
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  public void tapBack( View v )
  {
    try
    {
      finish();
    }
    catch( Exception ex )
    {
    }
  }

  public void tapShare( View v )
  {
    // Used as the share title if either string resource lookup fails.
    String title = "CYCLEAPP";
    
    try
    {
      String appname = getResources().getString( AppHelper.getResourceId( this, "string", "app_name" ) );
      String faqstr = getResources().getString( AppHelper.getResourceId( this, "string", "FAQ" ) );
      // For example, app_name "Cycle" and FAQ "faq" give the title "CYCLE FAQ".
      title = ( appname + " " + faqstr ).toUpperCase();
    }
    catch( Exception ex )
    {
    }

    String description = "";

    // Shares with an empty description and the share bar shown.
    openDeepLink( title, description, true );
  }
}
