/*
 * Feeds a list with two-line rows from one flat list: the even entry is the top text and the next
 * entry is the line below, each shown through String.valueOf.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// list of the Robo questions, each with its answer below it
public class RoboAdapter extends BaseAdapter {

	protected Activity activity;

	/** Flat list: a question at each even index, its answer after it. */
	protected ArrayList items = new ArrayList();

	public RoboAdapter(Activity activity) {
		this.activity = activity;
	}

	protected void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// An odd trailing entry gets no row: five entries give two rows.
		return items.size() / 2;
	}

	@Override
	public Object getItem(int position) {
		// Only the question side of the pair is returned.
		return items.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused, and only its two texts are replaced.
		if (row == null)
			row = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position * 2)));
		((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(items.get(position * 2 + 1)));
		return row;
	}
}
