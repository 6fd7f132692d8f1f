/*
 * Lets the technician change a call's sub-status and add comments offline, reusing the call-action
 * layout. onCreate fills the sub-status spinner from tbl_sub_status and preselects the entry that
 * equals the "SubStatus" extra. The save button refuses empty comments, then queues the ticket,
 * the flag, the chosen key, the comments and the current time.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.utcicrm.helper.OfflineSave;

import java.util.List;

/**
 * Follow-up notes of a site call, offline: a new sub-status (the call's current one preselected)
 * and comments, queued as save job FollowUpCancel with the "flag" extra.
 */
public class CancelPMFollowUpJob extends Activity {

    String ticketNo, flag;
    Spinner spSubStatus;
    EditText etComments;
    /**
     * These are the keys returned by OfflineSave.fill; they go back with the spinner to
     * OfflineSave.key to turn the selected row into the stored key.
     */
    List<String> subStatusKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_action);
        ticketNo = getIntent().getStringExtra("ticketNo");
        flag = getIntent().getStringExtra("flag");
        ((TextView) findViewById(R.id.tvDocketNo)).setText(ticketNo);
        spSubStatus = (Spinner) findViewById(R.id.spStatus);
        etComments = (EditText) findViewById(R.id.etComments);
        subStatusKeys = OfflineSave.fill(spSubStatus, "Select KEYS, SUBVALS from tbl_sub_status");
        // Each displayed item is compared with the extra. With no match, or no extra, the spinner
        // keeps its default selection; with several matches, the last one stays selected.
        for (int i = 0; i < spSubStatus.getCount(); i++) {
            if (spSubStatus.getItemAtPosition(i).equals(getIntent().getStringExtra("SubStatus"))) {
                spSubStatus.setSelection(i);
            }
        }

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String comments = etComments.getText().toString().trim();
                if (OfflineSave.noComments(CancelPMFollowUpJob.this, comments)) {
                    return;
                }
                OfflineSave.queue(CancelPMFollowUpJob.this, "FollowUpCancel", ticketNo, flag,
                        OfflineSave.key(spSubStatus, subStatusKeys), comments, OfflineSave.now(CancelPMFollowUpJob.this));
            }
        });
    }
}
