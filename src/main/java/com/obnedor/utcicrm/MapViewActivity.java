/*
 * Builds one list row per docket from the index-aligned intent lists and, on a tap, checks that
 * row's coordinates before handing them to a geo: intent. The other three lists are read at the
 * same positions as the dockets list, so each must be at least as long as it.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists the site calls PendingJobs passes (index-aligned "Latitude", "Longitude", "ATMID" =
 * contact persons, "ATMSite" = docket numbers); a tap opens the call's site in the map app.
 */
public class MapViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);

        final ArrayList<String> latitudes = getIntent().getStringArrayListExtra("Latitude");
        final ArrayList<String> longitudes = getIntent().getStringArrayListExtra("Longitude");
        ArrayList<String> contactPersons = getIntent().getStringArrayListExtra("ATMID");
        final ArrayList<String> dockets = getIntent().getStringArrayListExtra("ATMSite");

        ArrayList<String> rows = new ArrayList<String>();
        // The dockets list sets the row count; docket D1 with contact A gives the row "D1 - A".
        for (int i = 0; i < dockets.size(); i++) {
            rows.add(dockets.get(i) + " - " + contactPersons.get(i));
        }
        ListView listView = (ListView) findViewById(R.id.mapCallList);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String lat = latitudes.get(position), lng = longitudes.get(position);
                // A call whose site has no position comes with empty, non-numeric or 0,0 values.
                double la, lo;
                try {
                    la = Double.parseDouble(lat);
                    lo = Double.parseDouble(lng);
                } catch (Exception e) {
                    la = lo = 0;
                }
                // A failure to parse either value zeroes both, so one bad coordinate hides the
                // call; a site lying exactly at 0,0 is also treated as unknown.
                if (la == 0 && lo == 0) {
                    Toast.makeText(getApplicationContext(), "Location not available for this call",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The raw strings go into the URI, not the parsed doubles: latitude 12.5,
                // longitude 77.5 and docket D1 give geo:12.5,77.5?q=12.5,77.5(D1), where the
                // parenthesised part labels the point.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng
                        + "?q=" + lat + "," + lng + "(" + dockets.get(position) + ")")));
            }
        });
    }
}
