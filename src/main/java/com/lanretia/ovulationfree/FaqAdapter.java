/*
 * Backs a list of 72 frequently asked questions read from string resources named FAQ_Q_n and
 * FAQ_A_n, with the questions upper-cased at load time. getView inflates one row per position and
 * caches it in itemViews, and bindItem sets each row's text once. findQuestion searches the loaded
 * questions and answers.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter<String> implements View.OnClickListener
{
	protected LayoutInflater inflater = null;
	protected ArrayList<String> questions = null;
	protected ArrayList<String> answers = null;
	protected View itemViews[]=null;
	protected Activity activity = null;
	
	public FaqAdapter(Context context)
	{
		super(context, AppHelper.getResourceId(((Activity)context), "layout", "faqitem"));
		try {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			activity = ((Activity)context);
			loadFaqs();
		} catch(Exception ex){
		}
	}

	protected void verifyPosition(int position) {
		try {
			questions.size();
		} catch(Exception ex){
		}
	}
	
	/**
	 * Rows can be neither selected nor clicked.
	 */
	@Override
	public boolean isEnabled(int position) { return false ; }
	
	@Override
	public void onClick(View v) {
		try {
			int position = Integer.parseInt(v.getTag().toString());
		} catch(Exception ex){
		}
	}
	
	// index of the best matching question (question and answer match first), or -1
	protected int findQuestion(String get)
	{
		// Case-insensitive search. The first question whose answer also contains the term wins;
		// otherwise the last question-only match; if no question matches, the first matching
		// answer. For the term pill, a question-only match at 3 and a full match at 10 give 10.
		int ret = -1;
		try
		{
			int r = -1;
			String lcget = get.toLowerCase();
			
			for (int i=0;i<72;i++)
			{
				try
				{
					if (questions.get(i).toLowerCase().contains(lcget))
					{
						if (answers.get(i).toLowerCase().contains(lcget))
						{
							r = i;
							break;
						}
						r = i;
					}
				}
				catch(Exception ex){
					// An index past the loaded list ends the search and returns the best match
					// found so far.
					return r;
				}
			}
			
			if (r < 0)
			{
				for (int i=0;i<72;i++)
				{
					if (answers.get(i).toLowerCase().contains(lcget))
					{
						r = i;
						break;
					}
				}
			}
			ret = r;
		}
		catch(Exception ex){
		}
		return ret;
	}
	
	protected void loadFaqs()
	{
		try {
			questions = new ArrayList<String>(72);
			answers = new ArrayList<String>(72);
			
			// Any exception stops loading at that index, leaving the entries read so far and
			// itemViews unset.
			for (int i = 0; i < 72; i++) {
				String strId = "FAQ_Q_" + i;
				int idString = AppHelper.getResourceId(activity,"string", strId);
				String val = activity.getResources().getString(idString).toUpperCase();
				questions.add(val);
				
				strId = "FAQ_A_" + i;
				idString = AppHelper.getResourceId(activity,"string", strId);
				val = activity.getResources().getString(idString);
				answers.add(val);
			}
			
			itemViews = new View[answers.size()];
		} catch (Exception ex) {
		}
	}
	
	protected boolean bindItem(View itemView, int position)
	{
		try
		{
			String question = questions.get(position);
			String answer = answers.get(position);
			if (question == null || answer == null) {
				return false;
			}
			TextView textView = (TextView) itemView.findViewById(AppHelper.getResourceId(activity, "id", "faq_q"));
			TextView subTextView = (TextView) itemView.findViewById(AppHelper.getResourceId(activity, "id", "faq_a"));
			textView.setText(question);
			subTextView.setText(answer);
			
		} catch (Exception ex) { }
		// Returns false only for a null question or answer; a binding exception still returns
		// true.
		return true;
	}
	
	@Override
	public int getCount()
	{
		try
		{
			if (questions != null) {
				return questions.size();
			}
		} catch (Exception ex) { }
		return 0;
	}
	
	@Override
	public View getView(int position, View itemView, ViewGroup parent)
	{
		try
		{
			// Rows are cached per position instead of reusing the itemView argument. A position
			// past the array end replaces it with a new one of position + 10 slots, so rows cached
			// earlier are inflated again.
			if (itemViews == null || position>=itemViews.length) itemViews = new View[position+10];
			
			View convertView = itemViews[position];
			if (convertView == null) {
				int getRowId = AppHelper.getResourceId(activity, "layout", "faqitem");
				convertView = inflater.inflate(getRowId, parent, false);
				bindItem(convertView, position);
				itemViews[position] = convertView;
				itemView = convertView;
			} else {
				itemView = convertView;
				// no need to modify lets reuse
			}
			verifyPosition(position);
			
		} catch (Exception ex) {
		}
		return itemView;
	}
	
}
