package com.obnedor.utcicrm;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.SaveJob;

import java.util.ArrayList;

/**
 * Logs a new site call; it is queued as a CreateCall save job for SyncService to upload.
 */
public class CreateCalls extends Activity {

    SQLiteDatabase db;
    EditText etAccount, etProduct, etContactPerson, etContactNumber, etProblem;
    Spinner spCallType, spProductCategory;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_calls);
        db = new DatabaseHelper(this, "Siemens", null, 18).getReadableDatabase();
        etAccount = (EditText) findViewById(R.id.etAccount);
        etProduct = (EditText) findViewById(R.id.etProduct);
        etContactPerson = (EditText) findViewById(R.id.etContactPerson);
        etContactNumber = (EditText) findViewById(R.id.etContactNumber);
        etProblem = (EditText) findViewById(R.id.etProblem);
        spCallType = fill(R.id.spCallType, "SELECT SUBVALS FROM sync_table WHERE KEYS=?", "SubCallType");
        spProductCategory = fill(R.id.spProductCategory, "SELECT DISTINCT PRODUCT_CATEGORY FROM tbl_response_category");

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String account = etAccount.getText().toString().trim();
                String contactNumber = etContactNumber.getText().toString().trim();
                String problem = etProblem.getText().toString().trim();
                String refusal = account.equals("") ? "Please Enter Account"
                        : contactNumber.equals("") ? "Please Enter Contact Number"
                        : problem.equals("") ? "Please Enter Problem Description" : null;
                if (refusal != null) {
                    SaveJob.dialog(CreateCalls.this, refusal).setNeutralButton("OK", null).show();
                } else {
                    SaveJob.queue(CreateCalls.this, "CreateCall", account, spCallType.getSelectedItem().toString(),
                            spProductCategory.getSelectedItem().toString(), etProduct.getText().toString().trim(),
                            etContactPerson.getText().toString().trim(), contactNumber, problem, SaveJob.time(CreateCalls.this));
                }
            }
        });
    }

    /** Fills a spinner with the first column of a query's rows. */
    Spinner fill(int id, String sql, String... args) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(adapter);
        return spinner;
    }
}
