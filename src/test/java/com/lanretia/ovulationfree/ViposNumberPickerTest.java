/*
 * Drives the number picker activity under Robolectric: each test builds it with the extras a
 * caller passes, sets or reads its two wheels, clicks submit or cancel, and checks the result code
 * and the text returned in both the data extra and the intent's data URI.
 */
package com.lanretia.ovulationfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ViposNumberPickerTest {

  /** The extras WebBridge.showPicker sends. */
  static ActivityController<ViposNumberPicker> start(String which, String number, String fraction) {
    Intent intent = new Intent()
        .putExtra("which", which).putExtra("title", "Weight").putExtra("yes", "ok")
        .putExtra("no", "cancel").putExtra("number", number).putExtra("fraction", fraction)
        .putExtra("color", "#336699");
    // setup() takes the activity through create, start and resume, so the wheels exist and hold
    // the parsed extras before a test touches them.
    return Robolectric.buildActivity(ViposNumberPicker.class, intent).setup();
  }

  @Test
  public void submitReturnsPickedNumber() {
    ViposNumberPicker picker = start("1", "72", "5").get();
    picker.mainPicker.setValue(73);
    picker.findViewById(R.id.picker11_submit).performClick();
    ShadowActivity shadow = shadowOf(picker);
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    // The fraction is zero-padded to two digits: main 73 with fraction 5 gives 73.05, not 73.5.
    assertEquals("73.05", shadow.getResultIntent().getStringExtra("data"));
    assertEquals("73.05", shadow.getResultIntent().getData().toString());
  }

  @Test
  public void timeKindOutOfRangeTakesDefaultsAndCancelReturnsNothing() {
    ViposNumberPicker picker = start("6", "30", "75").get();
    // With which set to 6, the main wheel tops out at 23, and the out-of-range 30 and 75 are
    // replaced by 8 and 0 rather than clamped to the maximum.
    assertEquals(23, picker.mainPicker.getMaxValue());
    assertEquals(8, picker.mainPicker.getValue());
    assertEquals(0, picker.fractionPicker.getValue());
    picker.findViewById(R.id.picker11_cancel).performClick();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    assertNull(shadowOf(picker).getResultIntent().getStringExtra("data"));
  }

  @Test
  public void cycleDaysHideTheFraction() {
    ViposNumberPicker picker = start("9", "31", "0").get();
    // For kind 9 the fraction wheel is hidden, yet the result still carries a two-digit fraction:
    // 31 becomes 31.00.
    assertEquals(View.GONE, picker.fractionPicker.getVisibility());
    picker.findViewById(R.id.picker11_submit).performClick();
    assertEquals("31.00", shadowOf(picker).getResultIntent().getStringExtra("data"));
  }
}
