/*
 * Wraps DatabaseHelper to write one row per server call into the PM table or the site-call table.
 * Both insert methods map their arguments to fixed column names and pass them to replace, which
 * opens the database if needed and inserts with conflict replacement. Calling open up front is
 * optional. close closes the helper's database, and the next insert reopens it.
 */
package com.obnedor.utcicrm.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.utcicrm.helper.DatabaseHelper;

/**
 * Stores the pending PM calls and site calls pages read from the server. A ticket already stored
 * replaces its row.
 */
public class PendingDBAapter {

    private final DatabaseHelper dbHelper;
    /**
     * Set by open; replace reopens it when null or closed.
     */
    private SQLiteDatabase db;

    public PendingDBAapter(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null,
                DatabaseHelper.DATABASE_VERSION);
    }

    public PendingDBAapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Seventeen string arguments in a fixed order; the compiler does not catch two of them
     * swapped.
     */
    public long insertPMCalls(String pageNumber, String guid, String ticketNumber, String account,
            String callDate, String latitude, String longitude, String totalCalls,
            String totalPages, String callType, String product, String contactPerson,
            String contactNumber, String lastPMDate, String productCategory, String engCode,
            String engineer) {
        ContentValues values = new ContentValues();
        values.put("PAGE_NUMBER", pageNumber);
        values.put("GUID", guid);
        values.put("TICKET_NUMBER", ticketNumber);
        // The account argument is stored under BANK_NAME.
        values.put("BANK_NAME", account);
        values.put("CALL_DATE", callDate);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("TOTAL_CALLS", totalCalls);
        values.put("TOTAL_PAGES", totalPages);
        values.put("CALL_TYPE", callType);
        values.put("PRODUCT", product);
        values.put("CONTACT_PERSON", contactPerson);
        values.put("CONTACT_NUMBER", contactNumber);
        values.put("LAST_PM_DATE", lastPMDate);
        values.put("PRODUCT_CATEGORY", productCategory);
        values.put("ENG_CODE", engCode);
        values.put("ENGINEER", engineer);
        // Returns the new row id, or -1 when the insert fails.
        return replace(DatabaseHelper.TBL_PENDING_PM, values);
    }

    /**
     * Nineteen string arguments in a fixed order, so a swap between two of them goes unnoticed at
     * compile time.
     */
    public long insertPendingJobs(String pageNumber, String guid, String ticketNumber,
            String contactPerson, String customerName, String callDate, String latitude,
            String longitude, String totalCalls, String totalPages, String product,
            String contactNumber, String subStatus, String currentActivity, String lockActivity,
            String callAccepted, String productCategory, String engCode, String engineer) {
        ContentValues values = new ContentValues();
        values.put("PAGE_NUMBER", pageNumber);
        values.put("GUID", guid);
        values.put("TICKET_NUMBER", ticketNumber);
        values.put("CONTACT_PERSON", contactPerson);
        // The key must match the column name exactly as spelt, CUSTMER_NAME.
        values.put("CUSTMER_NAME", customerName);
        values.put("CALL_DATE", callDate);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("TOTAL_CALLS", totalCalls);
        values.put("TOTAL_PAGES", totalPages);
        values.put("PRODUCT", product);
        values.put("CONTACT_NUMBER", contactNumber);
        values.put("SUB_STATUS", subStatus);
        values.put("C_ACTIVITY", currentActivity);
        values.put("LOCK_ACTIVITY", lockActivity);
        values.put("CALL_ACCEPTED", callAccepted);
        values.put("PRODUCT_CATEGORY", productCategory);
        values.put("ENG_CODE", engCode);
        values.put("ENGINEER", engineer);
        return replace(DatabaseHelper.TBL_PENDING_JOBS, values);
    }

    private long replace(String table, ContentValues values) {
        // Lets inserts work without a prior open and after close.
        if (db == null || !db.isOpen()) {
            open();
        }
        // With CONFLICT_REPLACE, a row clashing on a unique or primary key is deleted and the new
        // row inserted, so it gets a new row id and only the values given here.
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
