/*
 * Collects the details of a new call from the user and queues them offline without contacting the
 * server. onCreate fills the call-type spinner from the SubCallType rows of sync_table, and the
 * product-category spinner from the distinct categories of tbl_response_category. The save handler
 * checks the required fields, then either shows a refusal or queues the job with the current time.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnedor.utcicrm.helper.OfflineSave;

/**
 * Logs a new site call; it is queued as a CreateCall save job for SyncService to upload.
 */
public class CreateCalls extends Activity {

    /**
     * Account, contact number and problem are required; product and contact person may be left
     * empty.
     */
    EditText etAccount, etProduct, etContactPerson, etContactNumber, etProblem;
    Spinner spCallType, spProductCategory;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_calls);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etProduct = (EditText) findViewById(R.id.etProduct);
        etContactPerson = (EditText) findViewById(R.id.etContactPerson);
        etContactNumber = (EditText) findViewById(R.id.etContactNumber);
        etProblem = (EditText) findViewById(R.id.etProblem);
        spCallType = (Spinner) findViewById(R.id.spCallType);
        spProductCategory = (Spinner) findViewById(R.id.spProductCategory);
        OfflineSave.fill(spCallType, "SELECT SUBVALS FROM sync_table WHERE KEYS=?", "SubCallType");
        OfflineSave.fill(spProductCategory, "SELECT DISTINCT PRODUCT_CATEGORY FROM tbl_response_category");

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String account = etAccount.getText().toString().trim();
                String contactNumber = etContactNumber.getText().toString().trim();
                String problem = etProblem.getText().toString().trim();
                // Fields are checked in screen order and only the first missing one is reported;
                // for example, with account and problem both empty, the message is "Please Enter
                // Account".
                String refusal = account.equals("") ? "Please Enter Account"
                        : contactNumber.equals("") ? "Please Enter Contact Number"
                        : problem.equals("") ? "Please Enter Problem Description" : null;
                if (refusal != null) {
                    OfflineSave.refuse(CreateCalls.this, refusal);
                } else {
                    // The spinners' displayed texts are queued as they are, since the keys
                    // returned by fill are not kept here.
                    OfflineSave.queue(CreateCalls.this, "CreateCall", account, spCallType.getSelectedItem().toString(),
                            spProductCategory.getSelectedItem().toString(), etProduct.getText().toString().trim(),
                            etContactPerson.getText().toString().trim(), contactNumber, problem, OfflineSave.now(CreateCalls.this));
                }
            }
        });
    }
}
