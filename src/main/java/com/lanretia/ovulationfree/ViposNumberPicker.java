/*
 * Shows a two-wheel number picker configured by the "which" extra and returns the chosen value to
 * the caller. onCreate reads the title, button labels, color and current "number"/"fraction"
 * extras, picks ranges and defaults for the whole and fractional wheels, then wires the buttons.
 * Submit returns "whole.fraction" as both the intent data and the "data" extra with RESULT_OK,
 * while cancel returns RESULT_CANCELED. Any exception during setup ends onCreate silently, leaving
 * whatever was built so far.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

// number picker activity
public class ViposNumberPicker extends Activity {
  /**
   * Assigned near the end of onCreate, after the submit listener is created; that listener reads
   * both pickers only on click, so they are set by then.
   */
  protected NumberPicker mainPicker;
  protected NumberPicker fractionPicker;

  // fullscreen, no window title
  protected void setFullscreen(Activity act) {
    // Callers must run this before setContentView, because requestFeature fails once content is
    // set; onCreate keeps that order.
    try {
      Window window = act.getWindow();
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } catch (Throwable ignore) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setFullscreen(this);
      // parameters from intent
      Intent intent = getIntent();
      String which = intent.getStringExtra("which");
      String title = AppHelper.toUpperCaseLocale(intent.getStringExtra("title"));
      String yesStr = AppHelper.toUpperCaseLocale(intent.getStringExtra("yes"));
      String noStr = AppHelper.toUpperCaseLocale(intent.getStringExtra("no"));
      String curVal = "0";
      try {
        // getStringExtra gives null when the extra is absent, so curVal becomes null and the later
        // parseInt throws, leaving curValInt at 0.
        curVal = intent.getStringExtra("number");
      } catch (Exception e) {
      }
      String curFractionVal = "0";
      try {
        curFractionVal = intent.getStringExtra("fraction");
      } catch (Exception e) {
      }
      int curValInt = 0;
      int curValFraction = 0;
      // A missing or non-numeric fraction extra leaves curValFraction at 0, which is then in range
      // for every wheel setup.
      try {
        curValFraction = Integer.parseInt(curFractionVal);
      } catch (Exception e) {
      }
      String color = intent.getStringExtra("color");
      int colorInt = AppHelper.parseColor(color);
      AppHelper.setHexColor(color);
      try {
        curValInt = Integer.parseInt(curVal);
      } catch (Exception e) {
      }

      // internal
      int minVal = 0;
      int maxVal = 100;
      // These values survive only for which "7", which sets just minVal, maxVal and
      // defaultVal_fraction, so it keeps defaultVal 120 and a fraction wheel of 0..250.
      int defaultVal = 120;
      int maxVal_fraction = 250;
      int defaultVal_fraction = 0;

      setContentView(R.layout.picker11);
      // required parameter, must be numeric
      Integer.parseInt(which);
      if ("1".equals(which)) {
        minVal = 1;
        maxVal = 600;
        defaultVal = 120;
        maxVal_fraction = 99;
        defaultVal_fraction = 0;
      } else {
        if ("2".equals(which)) {
          minVal = 1;
          maxVal = 300;
          defaultVal = 60;
          maxVal_fraction = 99;
          defaultVal_fraction = 0;
        } else {
          if ("3".equals(which)) {
            // temperature range 94-101
            minVal = 94;
            maxVal = 101;
            defaultVal = 98;
            maxVal_fraction = 99;
            defaultVal_fraction = 0;
          } else {
            if ("4".equals(which)) {
              // temperature range 34-41
              minVal = 34;
              maxVal = 41;
              defaultVal = 37;
              maxVal_fraction = 99;
              defaultVal_fraction = 0;
            } else {
              if ("5".equals(which)) {
                // time hh:mi
                minVal = 0;
                maxVal = 23;
                defaultVal = 0;
                maxVal_fraction = 59;
                defaultVal_fraction = 30;
              } else {
                if ("6".equals(which)) {
                  // time hh:mi
                  minVal = 0;
                  maxVal = 23;
                  defaultVal = 8;
                  maxVal_fraction = 59;
                  defaultVal_fraction = 0;
                } else {
                  if ("7".equals(which)) {
                    minVal = 0;
                    maxVal = 250;
                    defaultVal_fraction = 80;
                  } else {
                    if ("8".equals(which)) {
                      // time hh:mi
                      minVal = 0;
                      maxVal = 23;
                      defaultVal = 7;
                      maxVal_fraction = 59;
                      defaultVal_fraction = 0;
                    } else {
                      if ("9".equals(which)) {
                        // cycle days
                        minVal = 20;
                        maxVal = 59;
                        defaultVal = 28;
                        maxVal_fraction = 99;
                        defaultVal_fraction = 0;
                      } else {
                        // Any other numeric which, e.g. "12", gets a 0..100 wheel with default 0
                        // and a 0..99 fraction.
                        minVal = 0;
                        maxVal = 100;
                        defaultVal = 0;
                        maxVal_fraction = 99;
                        defaultVal_fraction = 0;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // row1
      TextView titleView = (TextView) findViewById(R.id.picker11_title);
      titleView.setText(title);
      titleView.setTextColor(colorInt);
      // row 2
      Button submit = (Button) findViewById(R.id.picker11_submit);
      Button cancel = (Button) findViewById(R.id.picker11_cancel);
      submit.setText(yesStr);
      cancel.setText(noStr);
      // color
      AppHelper.setButtonColor(cancel, colorInt);
      AppHelper.setButtonColor(submit, colorInt);

      // events
      // cancel
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // cancel, do nothing
            Intent result = new Intent();
            setResult(RESULT_CANCELED, result);
            finish();
          } catch (Exception e) {
          }
        }
      });

      // submit
      submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            int val = mainPicker.getValue();
            int frac_val = fractionPicker.getValue();
            // Pads single-digit fractions so 98 and 5 give "98.05" and 98 and 45 give "98.45";
            // with which "7" a fraction of 120 gives "120.120".
            String val_str = String.valueOf(val) + (frac_val < 10 ? ".0" : ".") + String.valueOf(frac_val);
            // The value string doubles as the result Uri, and the action is "OK".
            Intent result = new Intent("OK", Uri.parse(val_str));
            result.putExtra("data", val_str);
            setResult(RESULT_OK, result);
            finish();
          } catch (Throwable ignore) {
          }
        }
      });

      // number pickers
      mainPicker = (NumberPicker) findViewById(R.id.numberpicker_main);
      fractionPicker = (NumberPicker) findViewById(R.id.numberpicker_frac);
      // disable fraction picker, if item#9
      if ("9".equals(which)) {
        fractionPicker.setVisibility(View.GONE);
      }

      // main
      mainPicker.setMinValue(minVal);
      mainPicker.setMaxValue(maxVal);
      // An out-of-range or missing current value falls back to the default; for which "4" with
      // number "99" the wheel starts at 37.
      if (curValInt >= minVal && curValInt <= maxVal) {
        mainPicker.setValue(curValInt);
      } else {
        mainPicker.setValue(defaultVal);
      }
      // Without wrapping the wheel stops at its ends instead of cycling from maxVal back to
      // minVal.
      mainPicker.setWrapSelectorWheel(false);

      // fraction
      fractionPicker.setMinValue(0);
      fractionPicker.setMaxValue(maxVal_fraction);
      // Same fallback for the fraction; for which "5" an incoming fraction of 75 exceeds 59, so
      // the wheel starts at 30.
      if (curValFraction >= 0 && curValFraction <= maxVal_fraction) {
        fractionPicker.setValue(curValFraction);
      } else {
        fractionPicker.setValue(defaultVal_fraction);
      }
      fractionPicker.setWrapSelectorWheel(false);

      // Zero-pads the shown fraction so 7 displays as "07", matching the ".07" the submit handler
      // returns.
      fractionPicker.setFormatter(new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
          String val_str = String.valueOf(value);
          return (value < 10 ? "0" + val_str : val_str);
        }
      });

    } catch (Throwable ignore) {
    }
  }

}
