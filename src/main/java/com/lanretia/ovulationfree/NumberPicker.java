/*
 * Number picker subclass that restyles its inner text field as child views are added. It sets the
 * font size, colour, typeface and highlight, and recolours the selection divider by writing the
 * platform picker's private divider field through reflection. It also watches typed text and
 * commits a number once its length reaches the longest single insert seen so far.
 */
package com.lanretia.ovulationfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

public class NumberPicker extends android.widget.NumberPicker {

	/**
	 * Static, so the 30 size applies to every instance.
	 */
	protected static int textSize = 30;
	protected int maxDigits = 1;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View view) {
		super.addView(view);
		styleEditText(view);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		styleEditText(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		styleEditText(child);
		// Only this addView overload recolours the divider.
		applyDividerColor();
	}

	private void styleEditText(View child) {
		try {
			if (child instanceof EditText) {
				EditText et = (EditText) child;
				et.setTextSize(textSize);
				et.setTextColor(Color.parseColor(AppHelper.getHexColor()));
				et.setHighlightColor(Color.WHITE);
				et.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				watchTextInput(et);
			}
		} catch (Exception e) {
		}
	}

	private void applyDividerColor() {
		try {
			Field selectionDivider = null;
			Class<?> numberPickerClass = null;
			try {
				numberPickerClass = Class.forName("android.widget.NumberPicker");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// If the private field does not exist on this platform version, the lookup fails,
				// the stack trace is printed, and the divider keeps its default.
				selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			if (selectionDivider != null) {
				int color = Color.parseColor(AppHelper.getHexColor());
				ColorDrawable colorDrawable = new ColorDrawable(color);
				selectionDivider.setAccessible(true);
				selectionDivider.set(this, colorDrawable);
			}
		} catch (Exception e) {
		}

	}

	public void watchTextInput(final EditText editText) {
		try {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// maxDigits grows to the largest count inserted in one change and never
						// shrinks. Typing "7" with maxDigits 1 sets 7 at once. After pasting "12",
						// maxDigits is 2, so typing "1" waits and typing "2" sets 12. Non-numeric
						// text throws and is ignored.
						if (count > maxDigits)
							maxDigits = count;

						int typedVal = Integer.parseInt(s.toString());
						if (s.length() == maxDigits)
							NumberPicker.this.setValue(typedVal);
					} catch (Exception e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} catch (Exception e) {
		}

	}
}
