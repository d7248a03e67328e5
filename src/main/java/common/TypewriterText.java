/*
 * start replaces any running text and reveals it one character per step, each step posted
 * msPerChar ms after the last on the main thread's handler.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Types a text into a TextView one character every msPerChar ms, on the UI thread.
 */
public class TypewriterText
{
	private final TextView view;
	private final int msPerChar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String text = "";
	private int shown = 0;

	private final Runnable step = new Runnable()
	{
		@Override
		public void run()
		{
			// A 3-character text takes four steps, showing 0, 1, 2 and 3 characters; only the
			// first three post another step.
			view.setText(text.substring(0, shown));
			if (shown++ < text.length())
			{
				handler.postDelayed(this, msPerChar);
			}
		}
	};

	public TypewriterText(TextView view, int msPerChar)
	{
		this.view = view;
		this.msPerChar = msPerChar;
	}

	public void start(String text)
	{
		// Removing the pending step stops the old text from typing on; the first new step then
		// runs at once on the caller's thread.
		handler.removeCallbacks(step);
		this.text = (text == null) ? "" : text;
		shown = 0;
		step.run();
	}
}
