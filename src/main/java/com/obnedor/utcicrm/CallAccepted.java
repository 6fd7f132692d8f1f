/*
 * Records a technician's acceptance or rejection of a site call without needing the network, and
 * queues it through OfflineSave. onCreate reads the ticket and the "CallAccept" extra, which
 * decides whether the reason spinner is filled or hidden. The save handler does extra work only
 * for a rejection: it checks the comments, resolves the reason key and sets the local stage. Every
 * decision is then queued with the current time and the device location.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.OfflineSave;

import java.util.List;

/**
 * Accepts or rejects a site call offline; "CallAccept" ("CallAccepted" or "CallRejected") names
 * the save job queued. A rejection needs a reason and comments and marks the call rejected in
 * pending_site_call_list, which PendingJobs' stage check reads.
 */
public class CallAccepted extends Activity {

    /**
     * callAccept is compared with "CallRejected" both here and in the click handler, so any other
     * value takes the accept path.
     */
    String ticketNo, callAccept;
    Spinner spReason;
    EditText etComments;
    /**
     * Filled only for a rejection and otherwise left null; it is read only on the rejection path.
     */
    List<String> reasonKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_action);
        ticketNo = getIntent().getStringExtra("ticketNo");
        callAccept = getIntent().getStringExtra("CallAccept");
        ((TextView) findViewById(R.id.tvDocketNo)).setText(ticketNo);
        spReason = (Spinner) findViewById(R.id.spStatus);
        etComments = (EditText) findViewById(R.id.etComments);
        if (callAccept.equals("CallRejected")) {
            reasonKeys = OfflineSave.fill(spReason, "Select KEYS, SUBVALS from tbl_callreject_status");
        } else {
            spReason.setVisibility(View.GONE);
        }

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String comments = etComments.getText().toString().trim();
                // An accepted call queues an empty reason, and its comments are not checked.
                String reason = "";
                if (callAccept.equals("CallRejected")) {
                    if (OfflineSave.noComments(CallAccepted.this, comments)) {
                        return;
                    }
                    reason = OfflineSave.key(spReason, reasonKeys);
                    // The stage changes in the local table at once, whenever the queued job is
                    // later sent.
                    new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase()
                            .execSQL("UPDATE pending_site_call_list SET STAGE='Call Rejected' WHERE TICKET_NUMBER=?", new Object[]{ticketNo});
                }
                // The first three entries of the returned array are passed to queue as separate
                // arguments after the timestamp.
                String[] location = OfflineSave.location(CallAccepted.this);
                OfflineSave.queue(CallAccepted.this, callAccept, ticketNo, reason, comments,
                        OfflineSave.now(CallAccepted.this), location[0], location[1], location[2]);
            }
        });
    }
}
