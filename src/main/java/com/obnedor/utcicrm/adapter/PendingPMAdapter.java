/*
 * Binds pending preventive maintenance maps to rows with docket, job date, customer, product,
 * contact, last PM date and engineer, and opens the dialer when the contact number is tapped.
 * Views for a row are found once and cached in a ViewHolder kept as the row tag, and each text
 * view also gets that holder as its tag so the click listener can read the shown number. The whole
 * bind runs inside a catch-all, so a failure is printed and the view is returned as far as binding
 * got.
 */
package com.obnedor.utcicrm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.utcicrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingPMAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so constructing another adapter of this class replaces the inflater that all
	 * instances use.
	 */
	private static LayoutInflater inflater = null;

	public PendingPMAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The map keys here are docket_number, Job_date and customer_Name, plus lastPMDate, and each
	 * row map must use exactly these spellings.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_pending_pm_list_row, null);
				holder = new ViewHolder();
				holder.position = position;

				final RelativeLayout linearLayout = (RelativeLayout) convertView
						.findViewById(R.id.relative);
				linearLayout
						.setBackgroundResource(R.drawable.subtle_shadow_both_side);

				holder.tvDocketNumber = (TextView) convertView
						.findViewById(R.id.tvDocketNumber);
				holder.tvJobDate = (TextView) convertView
						.findViewById(R.id.tvJobDate);
				holder.tvCustomerName = (TextView) convertView
						.findViewById(R.id.tvCustomerName);
				holder.ticketnumber = (TextView) convertView
						.findViewById(R.id.text_TicketNo);
				holder.tvProduct = (TextView) convertView
						.findViewById(R.id.tvPMProduct);
				holder.tvContactPerson = (TextView) convertView
						.findViewById(R.id.tvPMContactPerson);
				holder.tvContactNumber = (TextView) convertView
						.findViewById(R.id.tvPMContactNumber);
				holder.tvLastPMDate = (TextView) convertView
						.findViewById(R.id.tvLastPMDate);
				holder.tvEngineer = (TextView) convertView
						.findViewById(R.id.txtEngineer);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// getting report data for single row
			HashMap<String, String> reportList = data.get(position);
			// Setting all values in listview
			holder.tvDocketNumber.setText(reportList
					.get("docket_number"));
			holder.tvJobDate.setText(reportList.get("Job_date"));
			holder.tvCustomerName.setText(reportList
					.get("customer_Name"));
			// ellipsize cuts product text longer than 20 characters to 17 characters plus "...".
			holder.tvProduct.setText(ellipsize(reportList
					.get("productDescription"), 20));
			holder.tvContactPerson.setText(reportList
					.get("contactPerson"));
			holder.tvContactNumber.setText(reportList
					.get("contactNumber"));
			holder.tvLastPMDate.setText(reportList
					.get("lastPMDate"));
			holder.tvEngineer
					.setText(reportList.get("mEngineerName"));
			holder.tvContactNumber
					.setPaintFlags(holder.tvContactNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);

			holder.tvDocketNumber.setTag(holder);
			holder.tvJobDate.setTag(holder);
			holder.tvCustomerName.setTag(holder);
			holder.tvProduct.setTag(holder);
			holder.tvContactPerson.setTag(holder);
			holder.tvContactNumber.setTag(holder);
			holder.tvLastPMDate.setTag(holder);
			holder.tvEngineer.setTag(holder);

			// Rebinding replaces the listener, and the number is read from the tagged holder at
			// click time, so a recycled row dials the number it currently shows.
			holder.tvContactNumber
					.setOnClickListener(new View.OnClickListener() {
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
								// ACTION_DIAL only fills in the dialer, using the trimmed text as
								// the tel: URI.
								Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+abh.tvContactNumber.getText().toString().trim()));
								activity.startActivity(callIntent);
							}
						}
					});
		} catch (Exception ex) {
			// The exception is printed and not rethrown, and convertView is returned in whatever
			// state binding reached, which is null if inflation itself failed.
			ex.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * True only when a TelephonyManager is returned and the SIM state is SIM_STATE_READY. Any
	 * other SIM state gives false and leads to the alert.
	 */
	private boolean isTelephonyEnabled()
	{
	    TelephonyManager telephonyManager = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));

	    if ( telephonyManager != null &&
	    	 telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY )
		return true ;

	   return false ;
	}

	/**
	 * Input that is null or at most maxLength characters comes back unchanged. Longer input keeps
	 * maxLength minus 3 characters plus "...", so 30 characters with maxLength 20 become 17 plus
	 * the ellipsis, 20 in all.
	 */
	public static String ellipsize(String input, int maxLength) {
		String ellip = "...";
		if (input == null || input.length() <= maxLength
				|| input.length() < ellip.length()) {
			return input;
		}
		return input.substring(0, maxLength - ellip.length()).concat(ellip);
	}

	static class ViewHolder {
		int position;
		TextView tvDocketNumber, tvJobDate, tvCustomerName, ticketnumber,
				tvProduct, tvContactPerson, tvContactNumber, tvLastPMDate,
				tvEngineer;
	}

}
