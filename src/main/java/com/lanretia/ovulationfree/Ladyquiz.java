package com.lanretia.ovulationfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Coordinator Activity: load LadyQuiz from PlayStore

public class Ladyquiz extends AppCompatActivity {

    // fetch parameters sent as intent extras
    protected boolean fetchParams()
    {
        // Every failure is swallowed and the method always returns false, so callers cannot tell
        // whether a language was applied.
        try {
            // get parameters from intent extras
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                String lang;

                // get language code
                lang = extras.getString("lang");

                // A missing "lang" extra triggers AppHelper.init() first; setLocale is called in
                // both cases.
                if (lang == null)
                    AppHelper.init();

                // apply the language
                AppHelper.setLocale(this, lang);
            }

        } catch (Exception ignored) {
        }

        return false;
    }

    // catch back button
    public void onBackPressed()
    {
        try {
            super.onBackPressed();

        } catch (Exception ignored) {
        }
    }

    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        // The strings below are read after fetchParams, so they are taken after any locale change
        // it makes.
        try {
            // save a reference to the Activity into the utility class for global access
            AppHelper.setActivity(this);

            // put content on screen
            setContentView(AppHelper.getResourceId(this, "layout", "coord_ladyquiz"));

            // fetch parameters sent as intent extras
            this.fetchParams();

            // multilang: get strings from language resources
            String playnow = getResources().getString(R.string.playnow);
            playnow = AppHelper.capitalize(playnow);
            String triviagame = getResources().getString(R.string.triviagame);
            String titlestring = getResources().getString(R.string.ladyquiz);

            // prepare pointers to the textviews inside the layout
            TextView titleview  = (TextView)findViewById(AppHelper.getResourceId(this, "id", "headertext"));
            // The view with id "quizlearn" receives the play-now text and the view with id
            // "triviagame" receives the trivia-game text.
            TextView triviaview = (TextView)findViewById(AppHelper.getResourceId(this, "id", "quizlearn"));
            TextView quizview   = (TextView)findViewById(AppHelper.getResourceId(this, "id", "triviagame"));

            // fill textviews with title and text
            titleview.setText(titlestring);
            triviaview.setText(playnow);
            quizview.setText(triviagame);

        } catch (Exception ignored) {
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // catch back button tap
    public void tapBack(View view) {

        try {
            onBackPressed();

        } catch (Exception ignored) {
        }
    }

    // play button
    public void tapPlay(View view)
    {
        // If no app can handle the view intent, startActivity throws and the tap does nothing.
        try {
            // prepare url for the google play store
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lanretia.ladyquiz");

            // start play store activity for the LadyQuiz app
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        } catch (Exception ignored ) {
        }
    }
}
