/*
 * Renders field and value pairs, one row per map with "field" and "value" keys, into a two-label
 * row. Values holding a web address or the "^DocketNo" marker are cut at the caret and underlined,
 * and any other value is shown as given with the underline cleared.
 */
package com.obnedor.utcicrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.utcicrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JobDetailsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	public JobDetailsAdapter(Activity a,
			ArrayList<HashMap<String, String>> list) {
		activity = a;
		data = list;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled views arrive with the previous row's state, so every branch below sets both the
		// text and the underline flag.
		if (convertView == null)
			vi = inflater.inflate(R.layout.call_details_row, null);

		TextView text = (TextView) vi.findViewById(R.id.titles);
		TextView text1 = (TextView) vi.findViewById(R.id.artists);

		// getting data for single row
		HashMap<String, String> row = data.get(position);

		// Setting all values in listview
		text.setText(row.get("field"));
		// Each row map must hold a non-null "value", since contains and split are called on it
		// directly.
		if (row.get("value").contains("http://")
				|| row.get("value").contains(
						"https://")) {
			// links come as "<url>^<label>"; show the label underlined, or the text itself without one
			String[] values = row.get("value")
					.split("\\^");
			System.out.println("Values of split= " + values[Math.min(1, values.length - 1)]);
			text1.setText(values[Math.min(1, values.length - 1)]);
			text1.setPaintFlags(text1.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);

		} else {

			if (row.get("value").contains(
					"^DocketNo")) {
				String[] values = row.get("value")
						.split("\\^");
				System.out.println("Values of split= " + values[0]);
				// Keeps only the text before the first caret, so "1234^DocketNo" displays "1234".
				text1.setText(values[0]);
				text1.setPaintFlags(text1.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);

			} else {
				// Clears any underline a recycled view still carries from an earlier link or
				// docket row.
				text1.setPaintFlags(text1.getPaintFlags()
						& (~Paint.UNDERLINE_TEXT_FLAG));
				text1.setText(row.get("value"));
			}

		}

		return vi;
	}

}
