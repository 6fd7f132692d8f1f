/*
 * Supplies a list view with one row per report map, each row showing only that map's
 * "list_reports_title" value in a single text view. A recycled view is reused as it is handed
 * back, and a row is inflated only when none is given.
 */
package com.obnedor.utcicrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.utcicrm.DynamicReportListActivity;
import com.obnedor.utcicrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicReportListAdapeter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> reportsData;
	/**
	 * Static, so each constructor call replaces the inflater that every instance of this adapter
	 * uses.
	 */
	private static LayoutInflater inflater = null;

	public DynamicReportListAdapeter(DynamicReportListActivity a, ArrayList<HashMap<String, String>> d) {

		activity = a;
		reportsData = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return reportsData.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the report map, so callers needing the data must
		// index the list they passed in.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.activity_dynamic_report_list_row,
					null);

		TextView text = (TextView) vi.findViewById(R.id.tvDynamicListRow);

		// getting report data for single row
		HashMap<String, String> reportList = reportsData.get(position);
		// Setting all values in listview
		text.setText(reportList.get("list_reports_title"));		
		return vi;
	}
}
