/*
 * Defines the local SQLite schema of ten tables and creates them when the database is first
 * opened. Each table has an auto-increment ID key plus columns copied from one model class. The
 * public name constants are shared with the Insert and Delete subclasses, which write and clear
 * rows through this helper's getWritableDatabase. onUpgrade reruns onCreate, and because every
 * CREATE uses IF NOT EXISTS, only tables absent from the device are added while existing ones keep
 * their columns and rows.
 */
package com.fentevo.rremsapp.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHandler extends SQLiteOpenHelper {

    /**
     * File name of the database on the device; changing it starts a new, empty database instead of
     * reusing the old file.
     */
    private static final String DATABASE_NAME = "MillionMindEMSDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices holding an older version; a
     * number lower than the stored one makes opening fail.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Table and column name constants; each table's key column is named ID and is filled by
     * SQLite, never by the insert code.
     */
    public static final String TABLE_STATE_MASTER = "StateMaster";
    public static final String SM_ID = "ID";
    public static final String SM_STATE_CODE = "StateCode";
    public static final String SM_STATE_NAME = "StateName";

    public static final String TABLE_CITY_MASTER = "CityMaster";
    public static final String CM_ID = "ID";
    public static final String CM_CITY_CODE = "CityCode";
    public static final String CM_CITY_NAME = "CityName";
    /**
     * Same column name as the state table's StateCode, which is how a city row refers to its
     * state; no foreign key is declared.
     */
    public static final String CM_STATE_CODE = "StateCode";

    public static final String TABLE_KEY_SKILLS = "KeySkills";
    public static final String KS_ID = "ID";
    public static final String KS_KEY_SKILL_ID = "KeySkillID";
    public static final String KS_KEY_SKILL = "KeySkill";

    public static final String TABLE_KEY_RECRUITERS = "Recruiters";
    public static final String R_ID = "ID";
    public static final String R_RECRUITER_ID = "RecruiterID";
    public static final String R_RECRUITER_CODE = "RecruiterCode";
    public static final String R_RECRUITER_NAME = "RecruiterName";

    public static final String TABLE_KEY_REASON_MASTER = "ReasonMaster";
    public static final String RM_ID = "ID";
    public static final String RM_REASON_ID = "ReasonID";
    public static final String RM_REASON = "Reason";
    public static final String RM_REASON_TYPE = "ReasonType";

    public static final String TABLE_KEY_QUERY_TYPE_MASTER = "QueryTypeMaster";
    public static final String QT_ID = "ID";
    public static final String QT_QUERY_TYPE_MASTER_ID = "QueryTypeMasterID";
    public static final String QT_QUERY_TYPE = "QueryType";

    public static final String TABLE_KEY_RELATION_MASTER = "RelationMaster";
    public static final String REL_MAS_ID = "ID";
    public static final String REL_MAS_RELATION_ID = "RelationID";
    public static final String REL_MAS_RELATION = "Relation";

    public static final String TABLE_DOCUMENT_MASTER = "DocumentMaster";
    public static final String DOC_ID = "ID";
    public static final String DOC_TYPE_ID = "DocumentTypeID";
    public static final String DOC_TYPE = "DocumentType";

    public static final String TABLE_SUBDOCUMENT_MASTER = "SubDocumentMaster";
    public static final String SUB_DOC_ID = "ID";
    /**
     * Shares the DocumentTypeID name with DocumentMaster, so sub types can be matched to their
     * parent type.
     */
    public static final String SUB_DOC_TYPE_ID = "DocumentTypeID";
    public static final String SUB_SUB_ID = "DocSubTypeID";
    public static final String SUB_DOC_TYPE = "DocumentSubType";

    public static final String TABLE_BANK_MASTER = "BankMaster";
    /**
     * Holds the auto-increment column name ID, not the bank's own id, which goes into BankID; it
     * is distinct from the model field BankDetailInfo.BANK_ID.
     */
    public static final String BANK_ID = "ID";
    public static final String BANK_BANKID = "BankID";
    public static final String BANK_CODE = "BankCode";
    public static final String BANK_NAME = "BankName";
    public static final String BANK_IFSC = "IFSCCode";


    /**
     * Opening is lazy: no file is created or upgraded until a subclass calls getWritableDatabase
     * or getReadableDatabase.
     */
    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each statement uses IF NOT EXISTS, so running onCreate against a database that already
        // has some of these tables only adds the missing ones.
        String CREATE_TABLE_STATE_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_STATE_MASTER + " ( " + SM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SM_STATE_CODE + " TEXT, " + SM_STATE_NAME + " TEXT )";
        String CREATE_TABLE_CITY_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY_MASTER + " ( " + CM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CM_CITY_CODE + " TEXT, " + CM_CITY_NAME + " TEXT," + CM_STATE_CODE + " TEXT )";
        String CREATE_TABLE_KEY_SKILLS = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_SKILLS + " ( " + KS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KS_KEY_SKILL_ID + " TEXT, " + KS_KEY_SKILL + " TEXT  )";
        // RecruiterID and the other INTEGER id columns get integer affinity, so numeric text sent
        // by the insert code is stored as integers, while TEXT columns such as StateCode or
        // KeySkillID keep values as sent.
        String CREATE_TABLE_RECRUITERS = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_RECRUITERS + " ( " + R_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + R_RECRUITER_ID + " INTEGER, " + R_RECRUITER_CODE + " TEXT, " + R_RECRUITER_NAME + " TEXT  )";
        String CREATE_TABLE_REASON_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_REASON_MASTER + " ( " + RM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + RM_REASON_ID + " INTEGER, " + RM_REASON + " TEXT, " + RM_REASON_TYPE + " TEXT  )";
        String CREATE_TABLE_QUERY_TYPE_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_QUERY_TYPE_MASTER + " ( " + QT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + QT_QUERY_TYPE_MASTER_ID + " INTEGER, " + QT_QUERY_TYPE + " TEXT  )";
        String CREATE_TABLE_RELATION_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_RELATION_MASTER + " ( " + REL_MAS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + REL_MAS_RELATION_ID + " INTEGER, " + REL_MAS_RELATION + " TEXT  )";
        String CREATE_TABLE_DOCUMENT_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_DOCUMENT_MASTER + " ( " + DOC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + DOC_TYPE_ID + " INTEGER, " + DOC_TYPE + " TEXT  )";
        String CREATE_TABLE_SUB_DOCUMENT_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_SUBDOCUMENT_MASTER + " ( " + SUB_DOC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SUB_DOC_TYPE_ID + " INTEGER, " + SUB_SUB_ID + " INTEGER, " + SUB_DOC_TYPE + " TEXT  )";
        String CREATE_TABLE_BANK_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_BANK_MASTER + " ( " + BANK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + BANK_BANKID + " INTEGER, " + BANK_CODE + " TEXT, " + BANK_NAME + " TEXT, " + BANK_IFSC + " TEXT  )";

        // Runs inside the transaction SQLiteOpenHelper wraps around onCreate; if any statement
        // throws, none of the tables is kept and the version is not recorded.
        db.execSQL(CREATE_TABLE_STATE_MASTER);
        db.execSQL(CREATE_TABLE_CITY_MASTER);
        db.execSQL(CREATE_TABLE_KEY_SKILLS);
        db.execSQL(CREATE_TABLE_RECRUITERS);
        db.execSQL(CREATE_TABLE_REASON_MASTER);
        db.execSQL(CREATE_TABLE_QUERY_TYPE_MASTER);
        db.execSQL(CREATE_TABLE_RELATION_MASTER);
        db.execSQL(CREATE_TABLE_DOCUMENT_MASTER);
        db.execSQL(CREATE_TABLE_SUB_DOCUMENT_MASTER);
        db.execSQL(CREATE_TABLE_BANK_MASTER);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No table is dropped or altered: a version change only adds tables missing from the
        // device, and a column changed in a CREATE string above reaches only databases created
        // fresh.
        onCreate(db);
    }

}
