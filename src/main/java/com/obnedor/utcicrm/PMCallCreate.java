/*
 * Opens the local database, reads the ticket number from the intent and branches on CallType
 * before any layout is set. storedValue reads a column of that ticket's row from either pending
 * table; it supplies ENGINEER for the hand-off and PRODUCT_CATEGORY to filter the material
 * spinner. Save validates the quantity, then passes ticket, material, quantity, remarks and
 * OfflineSave.now to OfflineSave.queue.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.OfflineSave;


/**
 * Opened from the PM and site-call row menus. CallType "allocate" hands the ticket on to
 * ReAllocation; "spares" records a spare used on the ticket as a SpareUsed save job.
 */
public class PMCallCreate extends Activity {

    SQLiteDatabase db;
    String ticketNo;
    Spinner spMaterialType;
    EditText etQuantity, etRemarks;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION).getReadableDatabase();
        ticketNo = getIntent().getStringExtra("ticketNo");

        if ("allocate".equals(getIntent().getStringExtra("CallType"))) {
            Intent intent = new Intent(PMCallCreate.this, ReAllocation.class);
            intent.putExtra("ticketNo", ticketNo);
            intent.putExtra("engineer", storedValue("ENGINEER"));
            startActivity(intent);
            finish();
            // Returning stops the form from being inflated and wired after finish.
            return;
        }

        setContentView(R.layout.pm_call_create);
        spMaterialType = (Spinner) findViewById(R.id.spMaterialType);
        etQuantity = (EditText) findViewById(R.id.etQuantity);
        etRemarks = (EditText) findViewById(R.id.etRemarks);

        OfflineSave.fill(spMaterialType, "SELECT MATERIAL_TYPE FROM tbl_material_master WHERE PRODUCT_CATEGORY=?",
                storedValue("PRODUCT_CATEGORY"));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String quantity = etQuantity.getText().toString().trim();
                // Needs a whole number above zero, with leading zeros allowed: "7" and "007" pass,
                // while "0", "1.5" and "-2" fail.
                if (!quantity.matches("0*[1-9][0-9]*")) {
                    OfflineSave.refuse(PMCallCreate.this, "Please Enter Valid Quantity");
                } else {
                    // The quantity is queued as typed, leading zeros included.
                    OfflineSave.queue(PMCallCreate.this, "SpareUsed", ticketNo, spMaterialType.getSelectedItem().toString(),
                            quantity, etRemarks.getText().toString().trim(), OfflineSave.now(PMCallCreate.this));
                }
            }
        });
    }

    /** A column of the ticket's row in the local PM or site-call list, or "". */
    String storedValue(String column) {
        // The column name is joined into the SQL text, and the same ticket is bound to both halves
        // of the UNION ALL; only the first row returned is read, so a ticket listed in both tables
        // yields one value.
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM pending_calls WHERE TICKET_NUMBER=? UNION ALL SELECT "
                + column + " FROM pending_site_call_list WHERE TICKET_NUMBER=?", new String[]{ticketNo, ticketNo});
        // A ticket in neither table gives "", so the material query then matches only an empty
        // PRODUCT_CATEGORY.
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }
}
