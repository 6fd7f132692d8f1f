/*
 * Binds pending job maps to rows showing docket, date, customer, product, contact and engineer,
 * and opens the dialer when the contact number is tapped. Each row's views are found once and
 * cached in a ViewHolder kept as the row's tag. The same holder is also set as the tag of each
 * text view, which is how the click listener finds the number to dial without capturing the
 * position. Dialing goes through isTelephonyEnabled, and without a ready SIM an alert is shown
 * instead.
 */
package com.obnedor.utcicrm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.utcicrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingJobsListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so constructing another adapter of this class replaces the inflater that all
	 * instances use.
	 */
	private static LayoutInflater inflater = null;
	String strEngCode;
	SharedPreferences preferences;

	public PendingJobsListAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and caches views only when no recycled view is given, then fills every field from
	 * the map at this position on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_pending_jobs_list_row, null);
			holder = new ViewHolder();
			holder.position = position;

			final RelativeLayout linearLayout = (RelativeLayout) convertView
					.findViewById(R.id.siterelative);

			linearLayout
					.setBackgroundResource(R.drawable.subtle_shadow_both_side);

			holder.tvDocketNumber = (TextView) convertView
					.findViewById(R.id.tvDocketNumberJob);
			holder.tvJobDate = (TextView) convertView
					.findViewById(R.id.tvJobDateJob);
			holder.tvCustomerName = (TextView) convertView
					.findViewById(R.id.tvCustomerNameJob);
			holder.tvProductDesc = (TextView) convertView
					.findViewById(R.id.tvProduct);
			holder.tvContactPerson = (TextView) convertView
					.findViewById(R.id.tvContactPerson);
			holder.tvContactNumber = (TextView) convertView
					.findViewById(R.id.tvContactNumber);
			holder.tvEngName = (TextView) convertView
					.findViewById(R.id.txtEngineer);
			holder.lockImg = (ImageView) convertView
					.findViewById(R.id.lockImg);
			
			convertView.setTag(holder);

		} else {
			// A recycled row already carries the holder that was set as its tag when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		// Getting Engineer Code from shared preference
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		strEngCode = preferences.getString("EngineerCode", "");

		// getting report data for single row
		HashMap<String, String> reportList = data.get(position);

		// Setting all values in listview
		holder.tvDocketNumber.setText(reportList.get("ticketno"));
		holder.tvJobDate.setText(reportList.get("jobDate"));
		holder.tvCustomerName.setText(reportList.get("customerName"));
		// Product text longer than 20 characters is cut by ellipsize to 17 characters plus "...".
		holder.tvProductDesc.setText(ellipsize(reportList.get("productDescription"), 20));
		holder.tvContactPerson.setText(reportList.get("contactPerson"));
		holder.tvContactNumber.setText(reportList.get("contactNumber"));
		holder.tvContactNumber.setPaintFlags(holder.tvContactNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		holder.tvEngName.setText(reportList.get("mEngineerName"));
		
		
		// Each row map must hold a non-null "mCallAcceptedIcon". Only the trimmed value "No" shows
		// the question icon, and any other value hides it so that a recycled row does not keep it.
		if (reportList.get("mCallAcceptedIcon").trim().equals("No")){
			
			holder.lockImg.setVisibility(View.VISIBLE);
			holder.lockImg.setImageResource(R.drawable.question);
	
		}else{
			holder.lockImg.setVisibility(View.GONE);
		}

		holder.tvDocketNumber.setTag(holder);
		holder.tvJobDate.setTag(holder);
		holder.tvCustomerName.setTag(holder);
		holder.tvProductDesc.setTag(holder);
		holder.tvContactPerson.setTag(holder);
		holder.tvContactNumber.setTag(holder);
		holder.tvEngName.setTag(holder);

		// A new listener is set on every bind, replacing the one a recycled view held, and it
		// reads the number at click time from the holder tag set just above.
		holder.tvContactNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dial only when a ready SIM card is present
				if (!isTelephonyEnabled()) {
					 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		         	    builder.setMessage("SIM card not found");
		         	    builder.setCancelable(false);
		         	    builder.setNeutralButton("OK",
		         	           new DialogInterface.OnClickListener() {
		         	               public void onClick(DialogInterface dialog, int id) {
		         	               }
		         	           });
		         	       AlertDialog alert11 = builder.create();
		         	       alert11.show();
				}else{
					
					ViewHolder abh = (ViewHolder) v.getTag();
					
					// ACTION_DIAL opens the dialer with the trimmed number filled in rather than
					// placing the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+abh.tvContactNumber.getText().toString().trim()));
					activity.startActivity(callIntent);
				}
				
				
			}
		});
		return convertView;

	}

	/**
	 * Returns input unchanged when it is null or no longer than maxLength. Otherwise it keeps the
	 * first maxLength minus 3 characters and appends "...", so 25 characters with maxLength 20
	 * become 17 plus the ellipsis. With longer input, maxLength must be at least 3 or the end
	 * index passed to substring is negative.
	 */
	public static String ellipsize(String input, int maxLength) {
		String ellip = "...";
		if (input == null || input.length() <= maxLength
				|| input.length() < ellip.length()) {
			return input;
		}
		return input.substring(0, maxLength - ellip.length()).concat(ellip);
	}
	
	
	/**
	 * True only when a TelephonyManager is returned and its SIM state is SIM_STATE_READY. Absent,
	 * locked or unknown SIM states all give false.
	 */
	private boolean isTelephonyEnabled()
	{
	    TelephonyManager telephonyManager = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));

	    if ( telephonyManager != null &&
	    	 telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY )
		return true ;

	   return false ;
	}

	static class ViewHolder {
		int position;
		TextView tvDocketNumber, tvJobDate, tvCustomerName, tvProductDesc, tvContactPerson, tvContactNumber, tvEngName;
		ImageView lockImg;

	}
}
