/*
 * Defines and rebuilds the app's local SQLite schema through Android's SQLiteOpenHelper, which
 * calls onCreate when no database file exists and onUpgrade when the stored schema version is
 * lower than DATABASE_VERSION. onCreate builds 21 tables that have no foreign keys between them:
 * lookup lists, pending call lists, closure and attachment records, questionnaire data and a
 * generic saved-job table. onUpgrade drops those same 21 tables and then calls onCreate, so any
 * version bump discards every row stored on the device. The public table-name constants are the
 * only link between the CREATE and DROP statements, so the two lists stay paired only while both
 * use the same constants.
 */
package com.obnedor.utcicrm.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state of its own beyond what SQLiteOpenHelper keeps. Callers get the database through
 * the inherited getWritableDatabase or getReadableDatabase, which is what triggers onCreate or
 * onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each table name is used once in onCreate and once in onUpgrade, so editing a value here
     * renames the table in both places at once.
     */
    public static final String DATABASE_TABLE_SYNC = "sync_table";
    public static final String DATABASE_TABLE_FIELD = "field_table";
    public static final String TBL_PENDING_JOBS = "pending_site_call_list";
    public static final String TBL_JOB_CLOSE = "site_call_closure_table";
    public static final String TBL_PENDING_PM = "pending_calls";
    public static final String TBL_SUB_STATUS = "tbl_sub_status";
    public static final String TBL_CLOSURE_SUBSTATUS = "tbl_closure_substatus";
    public static final String TBL_REJECT_STATUS = "tbl_callreject_status";
    public static final String TBL_RESPONSE_CATEGORY = "tbl_response_category";
    public static final String TABLE_IS_FILE_ATTACHED = "attached_files";
    public static final String TABLE_FILE_ATTACH = "file_attachments";
    public static final String TABLE_SIGN_ATTACH = "sign_attachments";
    public static final String TABLE_QUESTIONNAIRE_FILE_ATTACH = "fileattachment_for_questionnaire";
    public static final String ALLOCATION_DETAILS = "allocationdetails";
    public static final String TABLE_QUESTIONNARE_LIST = "QuestionnareList";
    public static final String DATABASE_NAME = "Siemens";
    /**
     * Raising this number makes the next open on an existing install run onUpgrade, for example
     * from 17 to 18, which wipes all local tables. onDowngrade is not overridden, and
     * SQLiteOpenHelper's default onDowngrade throws, so lowering the number makes opening fail on
     * devices that already hold a higher version.
     */
    public static final int DATABASE_VERSION = 18;
    public static final String TABLE_ANSWERS_OF_QUESTIONNAIRE = "quetionnaire_answers";
    public static final String TABLE_QUESTIONNAIRE_CLOSE = "questionnaire_completed";
    public static final String TBL_UPDATE_ORDER = "tbl_update_order";
    public static final String CANCEL_OR_FOLLOWUP = "tbl_cancel_or_followup";
    public static final String TBL_SAVE_JOBS = "tbl_save_jobs";
    public static final String TBL_MATERIAL_MASTER = "tbl_material_master";

    // name and version are ignored; the fixed database name and version are always used
    public DatabaseHelper(
            Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Because the fixed name is passed up, every instance opens the same database file, even
        // when callers pass different names. A null factory selects the platform's default cursor.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);

    }

    /**
     * Runs once per fresh database, inside a transaction the helper opens. None of the statements
     * use IF NOT EXISTS, so each one fails if its table is already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            //----key/value sync table
            String CREATE_SYNC_TABLE = "CREATE TABLE " + DATABASE_TABLE_SYNC +
                    "(KEYS TEXT, SUBVALS TEXT, DEFS TEXT)";

            // This table and the other KEYS/SUBVALS tables have no primary key, so inserting the
            // same pair twice stores two rows. Readers see both unless the rows are cleared first.
            String CREATE_SUB_STATUS_TABLE = "CREATE TABLE " + TBL_SUB_STATUS +
                    "(KEYS TEXT, SUBVALS TEXT)";

            // Has no key, so each RESPONSE_CATEGORY can appear under several PRODUCT_CATEGORY
            // values, and the same pair can be repeated.
            String CREATE_RESPONSE_CATEGORY_TABLE = "CREATE TABLE " + TBL_RESPONSE_CATEGORY +
                    "(RESPONSE_CATEGORY TEXT, PRODUCT_CATEGORY TEXT)";

            //---table to store values of various fields
            String CREATE_FIELDS_TABLE = "CREATE TABLE " + DATABASE_TABLE_FIELD +
                    "(FIELDID TEXT PRIMARY KEY, FIELDVALUES TEXT, FIELDDEF TEXT)";

            //---table to store pending PM calls
            String CREATE_PM_CALLS_TABLE = "CREATE TABLE " + TBL_PENDING_PM +
                    "(PAGE_NUMBER TEXT, GUID TEXT, TICKET_NUMBER TEXT PRIMARY KEY, " +
                    "ATM_ID TEXT, BANK_NAME TEXT, CALL_DATE TEXT, LATITUDE REAL," +
                    "LONGITUDE REAL, TOTAL_CALLS TEXT, TOTAL_PAGES TEXT,CALL_TYPE TEXT,PRODUCT TEXT," +
                    "CONTACT_PERSON TEXT,CONTACT_NUMBER TEXT,LAST_PM_DATE TEXT,PRODUCT_CATEGORY TEXT," +
                    "STAGE TEXT,ENG_CODE TEXT,ENGINEER TEXT)";

            //---table to store questionnaire answers
            String CREATE_ANSWERS_QUESTION = "CREATE TABLE " + TABLE_ANSWERS_OF_QUESTIONNAIRE +
                    "(SRNO TEXT PRIMARY KEY, QUESTION_CODE TEXT," +
                    "QUESTION TEXT, ANSWERS TEXT," +
                    "MANDATORY_ANSWER TEXT,COMMENTS TEXT)";


            //TABLE_QUESTIONNAIRE_CLOSE
            String CREATE_TABLE_QUESTIONNAIRE_CLOSURE= "CREATE TABLE " + TABLE_QUESTIONNAIRE_CLOSE +
                    "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ATMID TEXT," +
                    "CALL_TYPE TEXT," +
                    "SRNO TEXT, " +
                    "NETWORK_STATUS TEXT," +
                    "VISITED_DATE TEXT," +
                    "ANSWERS TEXT," +
                    "LATITUDE TEXT," +
                    "LONGITUDE TEXT," +
                    "TRACED_USING TEXT," +
                    "UNIQUE_ID TEXT)";

            //---pending jobs table to store pending jobs
            String CREATE_JOBS_TABLE = "CREATE TABLE " + TBL_PENDING_JOBS +
                    "(PAGE_NUMBER TEXT, GUID TEXT, TICKET_NUMBER TEXT PRIMARY KEY, CONTACT_PERSON TEXT, " +
                    "CUSTMER_NAME TEXT, CALL_DATE TEXT, LATITUDE REAL,LONGITUDE REAL,C_ACTIVITY TEXT," +
                    "LOCK_ACTIVITY TEXT,CALL_ACCEPTED TEXT, TOTAL_CALLS TEXT, TOTAL_PAGES TEXT," +
                    "PRODUCT TEXT,CONTACT_NUMBER TEXT,SUB_STATUS TEXT,PRODUCT_CATEGORY TEXT,STAGE TEXT," +
                    "ENG_CODE TEXT,ENGINEER TEXT)";

            // Every column, including CALLCOUNT and LASTLOGIN, is TEXT, so any ordering or
            // arithmetic on them works on strings unless values are cast. For example, "10" sorts
            // before "9".
            String CREATE_ALLOCATION_TABLE= "CREATE TABLE " + ALLOCATION_DETAILS +
                    "(ENGNAME TEXT, CALLCOUNT TEXT, ENGID TEXT, LASTLOGIN TEXT)";

            //---jobclose table to store job close records
            String CREATE_JOB_CLOSE_TABLE = "CREATE TABLE " + TBL_JOB_CLOSE +
                    "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,SRNO TEXT,COMMENTS TEXT,ACTIVITY_DATE_TIME TEXT, " +
                    "LATITUDE TEXT, LONGITUDE TEXT,TRACED_USING TEXT,START_DATE TEXT,END_DATE TEXT," +
                    "RESPONSE_CATEGORY TEXT,LAST_UPDATE_DATE TEXT,ACTIVITY_DATE TEXT,TIME_TAKEN TEXT,TYPE TEXT," +
                    "UNIQUE_ID TEXT)";


            //add table to store images data
            String TABLE_FILE_TABLE = "CREATE TABLE " + TABLE_FILE_ATTACH +
                    "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT," +
                    "IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT," +
                    "IS_CAMERA_IMAGE TEXT, ATM_ID TEXT)";


            //add table to store signature data
            String TABLE_SIGN_TABLE = "CREATE TABLE " + TABLE_SIGN_ATTACH +
                    "(TICKET_NUMBER TEXT PRIMARY KEY, SIGN_LOCATION TEXT, FILE_NAME TEXT," +
                    "SIGN_FILE BLOB,PERSON_NAME TEXT)";

            //add table to store images data for questionnaire
            String TABLE_FILE_TABLE_QUESTIONNAIRE = "CREATE TABLE " + TABLE_QUESTIONNAIRE_FILE_ATTACH +
                    "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT, QUESTION_CODE TEXT, IMAGE_PATH TEXT, " +
                    "IMAGE_NAME TEXT, COMMENTS TEXT," +
                    "IS_CAMERA_IMAGE TEXT, ATM_ID TEXT)";

            //add table for storing is_attached
            String TABLE_FILE_TABLE_ATTACHED =
                    "CREATE TABLE " + TABLE_IS_FILE_ATTACHED +
                            "(TICKET_NUMBER TEXT PRIMARY KEY, IS_ATTACHED TEXT)";

            //----table to store the questionnaire list
            String CREATE_QUETIONNARIE_TABLE = "CREATE TABLE " + TABLE_QUESTIONNARE_LIST +
                    "(SRNO TEXT,QUESTION_CODE TEXT,QUESTION TEXT," +
                    "ANSWERS_TYPE TEXT,MANADATORY_VALUES TEXT," +
                    "DEFAULT_VALUE TEXT," +
                    "QUESTION_TYPE TEXT)";

            //---table to store cancel or follow-up records
            String CREATE_CANCEL_OR_FOLLOWUP = "CREATE TABLE " + CANCEL_OR_FOLLOWUP +
                    "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "DOCKET_NUMBER TEXT," +
                    "COMMENTS TEXT," +
                    "ACTIVITY_DATE TEXT, " +
                    "LATITUDE TEXT, " +
                    "LONGITUDE TEXT,TRACED_USING TEXT," +
                    " FLAG TEXT," +
                    "SUB_STATUS TEXT," +
                    "UNIQUE_ID TEXT)";

            // The ROWNO AUTOINCREMENT key gives rows in insertion order, and SQLite never reuses a
            // value after a delete. The AUTOINCREMENT keys in the closure, attachment and
            // cancel/follow-up tables work the same way.
            String CREATE_UPDATE_ORDER = "CREATE TABLE " + TBL_UPDATE_ORDER +
                    "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "UNIQUE_ID TEXT, " +
                    "DOCKET_NUMBER TEXT)";

            // Has 30 columns: ROWNO, USERNAME, GUID, TBL_NAME, SYNC_COUNT and 25 untyped-by-name
            // TEXT slots, COL1 to COL25. The schema itself does not say which value goes in which
            // slot, so writers and readers must agree on that mapping. SYNC_COUNT is the only
            // INTEGER besides ROWNO.
            String CREATE_SAVE_JOBS_TABLE = "CREATE TABLE " + TBL_SAVE_JOBS +
                    "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "USERNAME TEXT," +
                    " GUID TEXT," +
                    "TBL_NAME TEXT," +
                    "SYNC_COUNT INTEGER," +
                    "COL1 TEXT," +
                    "COL2 TEXT," +
                    "COL3 TEXT," +
                    "COL4 TEXT," +
                    "COL5 TEXT," +
                    "COL6 TEXT," +
                    "COL7 TEXT," +
                    "COL8 TEXT," +
                    "COL9 TEXT," +
                    "COL10 TEXT," +
                    "COL11 TEXT," +
                    "COL12 TEXT," +
                    "COL13 TEXT," +
                    "COL14 TEXT," +
                    "COL15 TEXT," +
                    "COL16 TEXT," +
                    "COL17 TEXT," +
                    "COL18 TEXT," +
                    "COL19 TEXT," +
                    "COL20 TEXT," +
                    "COL21 TEXT," +
                    "COL22 TEXT," +
                    "COL23 TEXT," +
                    "COL24 TEXT," +
                    "COL25 TEXT)";

            //----table to store call reject statuses
            String CREATE_REJECT_STATUS_TABLE = "CREATE TABLE " + TBL_REJECT_STATUS +
                    "(KEYS TEXT, SUBVALS TEXT)";

            //---table to store material master
            String CREATE_MATERIAL_MASTER = "CREATE TABLE " + TBL_MATERIAL_MASTER +
                    "(MATERIAL_TYPE TEXT, PRODUCT_CATEGORY TEXT)";

            // This is the last of the 21 table definitions. Any table added here also needs a
            // matching execSQL call below and a DROP in onUpgrade.
            String CREATE_CLOSSURE_SUB_STATUS_TABLE = "CREATE TABLE " + TBL_CLOSURE_SUBSTATUS +
                    "(KEYS TEXT, SUBVALS TEXT)";

            // The tables are executed in an order that does not matter, since none references
            // another. If one statement throws, the helper's transaction rolls back the tables
            // already created here.
            db.execSQL(CREATE_SYNC_TABLE);
            db.execSQL(CREATE_SUB_STATUS_TABLE);
            db.execSQL(CREATE_RESPONSE_CATEGORY_TABLE);
            // FIELDID is the primary key, so a plain insert of an existing FIELDID violates the
            // constraint. Updating a field's values needs an update or a replace-style insert.
            db.execSQL(CREATE_FIELDS_TABLE);
            // TICKET_NUMBER is this table's primary key, so each ticket can have only one pending
            // PM row. LATITUDE and LONGITUDE are stored as REAL here but as TEXT in the closure
            // tables, so values moving between them change storage type.
            db.execSQL(CREATE_PM_CALLS_TABLE);
            db.execSQL(CREATE_ANSWERS_QUESTION);
            db.execSQL(CREATE_TABLE_QUESTIONNAIRE_CLOSURE);
            // As with the PM table, TICKET_NUMBER is the key, so the same ticket cannot be listed
            // twice as a pending job.
            db.execSQL(CREATE_JOBS_TABLE);
            db.execSQL(CREATE_ALLOCATION_TABLE);
            db.execSQL(CREATE_JOB_CLOSE_TABLE);
            db.execSQL(TABLE_FILE_TABLE);
            // Keyed by TICKET_NUMBER, so each ticket holds at most one signature, with its image
            // bytes kept inline in the SIGN_FILE BLOB.
            db.execSQL(TABLE_SIGN_TABLE);
            db.execSQL(TABLE_FILE_TABLE_QUESTIONNAIRE);
            db.execSQL(TABLE_FILE_TABLE_ATTACHED);
            db.execSQL(CREATE_QUETIONNARIE_TABLE);
            db.execSQL(CREATE_CANCEL_OR_FOLLOWUP);
            db.execSQL(CREATE_UPDATE_ORDER);
            // This is the widest table, built from the definition above. It is dropped and
            // recreated on upgrade like every other table, so unsent saved jobs are lost when the
            // version rises.
            db.execSQL(CREATE_SAVE_JOBS_TABLE);
            db.execSQL(CREATE_REJECT_STATUS_TABLE);
            db.execSQL(CREATE_MATERIAL_MASTER);
            db.execSQL(CREATE_CLOSSURE_SUB_STATUS_TABLE);

        } catch (SQLiteException e) {
            // The error is printed and rethrown, so the helper rolls the schema back and records
            // no version; the next open tries again.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // This catches failures that are not SQLiteException, such as a RuntimeException
            // thrown while building or running a statement. It gives them the same
            // print-and-rethrow treatment, so the schema transaction is still rolled back.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * This ignores oldVersion and newVersion, so every upgrade path, from 5 to 18 or from 17 to
     * 18, does the same full drop and rebuild. The drops and the onCreate call share the helper's
     * single upgrade transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Every table created in onCreate must also be dropped here. If one is left out, its
            // CREATE TABLE throws in onCreate and the whole upgrade fails. Tables
            // are dropped by their current names, so renaming a constant leaves the old table
            // behind.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNC);
            // Each DROP uses IF EXISTS, so a table missing from an older schema is skipped instead
            // of aborting the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TBL_SUB_STATUS);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_RESPONSE_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FIELD);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_PENDING_PM);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWERS_OF_QUESTIONNAIRE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONNAIRE_CLOSE);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_PENDING_JOBS);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_JOB_CLOSE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE_ATTACH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIGN_ATTACH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONNAIRE_FILE_ATTACH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IS_FILE_ATTACHED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONNARE_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + CANCEL_OR_FOLLOWUP);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_UPDATE_ORDER);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_JOBS);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_REJECT_STATUS);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_MATERIAL_MASTER);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_CLOSURE_SUBSTATUS);
            // ALLOCATION_DETAILS is dropped last here, although onCreate creates it ninth. This is
            // harmless because the tables have no dependencies, but a reviewer matching the two
            // lists should compare them by name, not position.
            db.execSQL("DROP TABLE IF EXISTS " + ALLOCATION_DETAILS);

            // Recreates all 21 tables empty in the same transaction as the drops, so a failure in
            // onCreate also restores the dropped tables.
            onCreate(db);

        } catch (SQLiteException e) {
            // As in onCreate, a failure is printed and rethrown, so the old schema and version stay.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // This branch matches the one in onCreate. The exception is rethrown unchanged, so the
            // caller of getWritableDatabase receives it.
            e.printStackTrace();
            throw e;
        }
    }
}
