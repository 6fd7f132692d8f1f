/*
 * Writes many local tables through one insert helper, which pairs an array of column names with
 * values, turns each non-null value into its string and inserts with conflict replacement. db()
 * opens the database when needed, so the methods work without an explicit open and after close.
 * Reloads clear a table group first, using deleteSyncTable for the seven master tables or
 * deleteAllQuestions and deleteAllAnswers, then insert. Each save-job row carries a sync count
 * that deleteSaveJobs compares with MAX_SYNC_COUNT.
 */
package com.obnedor.utcicrm.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.utcicrm.helper.DatabaseHelper;

/**
 * Writes the master lists, the PM questions and answers, the queued save jobs and the queued
 * attachments.
 */
public class SyncDBAdapter {

    /** Upload attempts after which deleteSaveJobs gives a queued save job up. */
    public static final int MAX_SYNC_COUNT = 5;

    private final DatabaseHelper dbHelper;
    /**
     * Set by open, and reopened by db() when null or closed.
     */
    private SQLiteDatabase db;

    /**
     * Each adapter builds its own DatabaseHelper with the shared name and version.
     */
    public SyncDBAdapter(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null,
                DatabaseHelper.DATABASE_VERSION);
    }

    public SyncDBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    private SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            open();
        }
        return db;
    }

    /**
     * Column i takes values[i]; fewer values than columns throws ArrayIndexOutOfBoundsException,
     * and extra values are ignored.
     */
    private long insert(String table, String[] columns, Object... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            // Null stays SQL NULL rather than the text "null"; any other object is stored as its
            // toString, so an int 3 becomes "3".
            row.put(columns[i], values[i] == null ? null : values[i].toString());
        }
        // Returns the row id, or -1 on failure; a clash on a unique or primary key replaces the
        // stored row.
        return db().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Empties the seven master tables before a reload. */
    public void deleteSyncTable() {
        // Clears the seven master tables; the questions, answers, save jobs and attachments are
        // kept.
        for (String table : new String[]{DatabaseHelper.DATABASE_TABLE_SYNC,
                DatabaseHelper.DATABASE_TABLE_FIELD, DatabaseHelper.TBL_SUB_STATUS,
                DatabaseHelper.TBL_REJECT_STATUS, DatabaseHelper.TBL_RESPONSE_CATEGORY,
                DatabaseHelper.TBL_MATERIAL_MASTER, DatabaseHelper.TBL_CLOSURE_SUBSTATUS}) {
            // A null where clause deletes every row of the table.
            db().delete(table, null, null);
        }
    }

    public long insertRecords(String key, String subValue, String def) {
        return insert(DatabaseHelper.DATABASE_TABLE_SYNC, new String[]{"KEYS", "SUBVALS", "DEFS"},
                key, subValue, def);
    }

    public long insertFields(String fieldId, String value, String def) {
        return insert(DatabaseHelper.DATABASE_TABLE_FIELD,
                new String[]{"FIELDID", "FIELDVALUES", "FIELDDEF"}, fieldId, value, def);
    }

    public long insertSubStatus(String key, String subValue) {
        return insert(DatabaseHelper.TBL_SUB_STATUS, new String[]{"KEYS", "SUBVALS"}, key, subValue);
    }

    public long insertCallRejectStatus(String key, String subValue) {
        return insert(DatabaseHelper.TBL_REJECT_STATUS, new String[]{"KEYS", "SUBVALS"}, key,
                subValue);
    }

    public long insertClosureSubStatus(String key, String subValue) {
        return insert(DatabaseHelper.TBL_CLOSURE_SUBSTATUS, new String[]{"KEYS", "SUBVALS"}, key,
                subValue);
    }

    public long insertResponseCategory(String responseCategory, String productCategory) {
        return insert(DatabaseHelper.TBL_RESPONSE_CATEGORY,
                new String[]{"RESPONSE_CATEGORY", "PRODUCT_CATEGORY"}, responseCategory,
                productCategory);
    }

    public long insertMaterialMaster(String materialType, String productCategory) {
        return insert(DatabaseHelper.TBL_MATERIAL_MASTER,
                new String[]{"MATERIAL_TYPE", "PRODUCT_CATEGORY"}, materialType, productCategory);
    }

    /**
     * Clears every question before the list is loaded again.
     */
    public void deleteAllQuestions() {
        db().delete(DatabaseHelper.TABLE_QUESTIONNARE_LIST, null, null);
    }

    /**
     * Seven values in the order of the column array; the answer-type and mandatory-values columns
     * are ANSWERS_TYPE and MANADATORY_VALUES.
     */
    public long insertIntoAllQuestions(String srNo, String questionCode, String question,
            String answerType, String mandatoryValues, String defaultValue, String questionType) {
        return insert(DatabaseHelper.TABLE_QUESTIONNARE_LIST, new String[]{"SRNO", "QUESTION_CODE",
                        "QUESTION", "ANSWERS_TYPE", "MANADATORY_VALUES", "DEFAULT_VALUE",
                        "QUESTION_TYPE"}, srNo, questionCode, question, answerType, mandatoryValues,
                defaultValue, questionType);
    }

    /**
     * Clears every stored answer.
     */
    public void deleteAllAnswers() {
        db().delete(DatabaseHelper.TABLE_ANSWERS_OF_QUESTIONNAIRE, null, null);
    }

    /**
     * Takes 29 values: user, guid, table name, sync count and 25 free text columns.
     */
    public long insertSaveJobs(String user, String guid, String tblName, int syncCount,
            String col1, String col2, String col3, String col4, String col5, String col6,
            String col7, String col8, String col9, String col10, String col11, String col12,
            String col13, String col14, String col15, String col16, String col17, String col18,
            String col19, String col20, String col21, String col22, String col23, String col24,
            String col25) {
        // Four fixed columns plus COL1 to COL25 make 29: i = 1 fills columns[4] with COL1, and i =
        // 25 fills columns[28] with COL25.
        String[] columns = new String[29];
        columns[0] = "USERNAME";
        columns[1] = "GUID";
        columns[2] = "TBL_NAME";
        columns[3] = "SYNC_COUNT";
        for (int i = 1; i <= 25; i++) {
            columns[3 + i] = "COL" + i;
        }
        // syncCount is boxed to an Integer and stored as its decimal text; col1 to col25 land in
        // COL1 to COL25 by position.
        return insert(DatabaseHelper.TBL_SAVE_JOBS, columns, user, guid, tblName, syncCount, col1,
                col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13, col14,
                col15, col16, col17, col18, col19, col20, col21, col22, col23, col24, col25);
    }

    /**
     * Drops the queued save jobs whose upload was tried MAX_SYNC_COUNT times; rows still waiting
     * for their turn or a retry stay.
     */
    public int deleteSaveJobs() {
        // Returns the number of rows removed.
        return db().delete(DatabaseHelper.TBL_SAVE_JOBS, "SYNC_COUNT >= ?",
                new String[]{String.valueOf(MAX_SYNC_COUNT)});
    }

    public long insertFileAttachments(String ticketNumber, String imagePath, String imageName,
            String comments, String isCameraImage, String atmId) {
        // Only the path and name strings are stored, not the file itself.
        return insert(DatabaseHelper.TABLE_FILE_ATTACH, new String[]{"TICKET_NO", "IMAGE_PATH",
                        "IMAGE_NAME", "COMMENTS", "IS_CAMERA_IMAGE", "ATM_ID"}, ticketNumber,
                imagePath, imageName, comments, isCameraImage, atmId);
    }

    public long insertQuestionnaireFileAttachments(String ticketNumber, String questionCode,
            String imagePath, String imageName, String comments, String isCameraImage,
            String atmId) {
        // Like insertFileAttachments with the question code added, for images tied to one
        // question.
        return insert(DatabaseHelper.TABLE_QUESTIONNAIRE_FILE_ATTACH, new String[]{"TICKET_NO",
                        "QUESTION_CODE", "IMAGE_PATH", "IMAGE_NAME", "COMMENTS", "IS_CAMERA_IMAGE",
                        "ATM_ID"}, ticketNumber, questionCode, imagePath, imageName, comments,
                isCameraImage, atmId);
    }

    public long insertSignAttachments(String ticketNumber, String signLocation, String fileName,
            String personName) {
        // Stores where the signature file lies, its name and the signer's name.
        return insert(DatabaseHelper.TABLE_SIGN_ATTACH, new String[]{"TICKET_NUMBER",
                "SIGN_LOCATION", "FILE_NAME", "PERSON_NAME"}, ticketNumber, signLocation, fileName,
                personName);
    }

    public long insertTechnicianMaster(String engineerName, String callCount, String engineerId,
            String lastLogin) {
        // Rows for the technician list go into ALLOCATION_DETAILS with name, call count, id and
        // last login.
        return insert(DatabaseHelper.ALLOCATION_DETAILS,
                new String[]{"ENGNAME", "CALLCOUNT", "ENGID", "LASTLOGIN"}, engineerName, callCount,
                engineerId, lastLogin);
    }
}
