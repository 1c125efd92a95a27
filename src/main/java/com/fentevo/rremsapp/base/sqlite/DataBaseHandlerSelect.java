/*
 * Reads the app's lookup tables from the SQLite database opened through the inherited
 * getReadableDatabase, one query per method. Each method opens a readable database, runs a single
 * SELECT, walks the cursor from the first row to the last, collects the values into a list, map,
 * City list or string, then closes the cursor and the database before returning. Exceptions caught
 * inside each method's try block are swallowed, so the caller gets whatever was gathered, or a
 * default such as 0, "0" or "" when nothing matched. Because every method closes the database
 * itself, calls are independent and can be made in any order.
 */
package com.fentevo.rremsapp.base.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentevo.rremsapp.base.models.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Query-only subclass that adds no fields and passes the context straight to DataBaseHandler.
 */
public class DataBaseHandlerSelect extends DataBaseHandler {

    public DataBaseHandlerSelect(Context context) {
        super(context);
    }


    /**
     * Counts the rows in the named table, and tName is pasted into the SQL, so it must be a bare
     * table name. COUNT(*) yields exactly one row, so the loop runs once, and a bad name fails
     * inside the try, leaving the result at 0.
     */
    public int getTableSize(String tName) {
        int TableSize = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String Query;
        Query = "SELECT COUNT(*) FROM " + tName;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    TableSize = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        // The cursor is closed before the database it reads from, and both are closed even when
        // the query failed.
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return TableSize;
    }

    /**
     * Returns the Reason text for rows whose ReasonType equals reasonType. IFNULL turns a NULL
     * ReasonType into '', so passing "" also matches rows with no type, while a null argument
     * becomes the text "null" through String.valueOf.
     */
    public List<String> getLeaveReason(String reasonType) {
        List<String> listReason = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT ReasonID,Reason FROM ReasonMaster WHERE IFNULL(ReasonType,'')=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(Query, new String[]{String.valueOf(reasonType)});
            if (cursor.moveToFirst()) {
                do {
                    listReason.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return listReason;
    }

    /**
     * Lists every QueryType with no ORDER BY, so the order is whatever SQLite returns.
     */
    public List<String> getQueryType() {
        List<String> listQuery = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT QueryType FROM QueryTypeMaster";
        // Unlike getTableSize, rawQuery runs outside the try here, so an SQL error such as a
        // missing table reaches the caller instead of yielding an empty list.
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    listQuery.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return listQuery;
    }

    /**
     * Looks up the ID for one QueryType name and returns "0" when no row matches. If the name
     * appears more than once, the loop keeps the last row's ID.
     */
    public String getQueryTypeMasterID(String QT) {
        String typeID = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT QueryTypeMasterID FROM QueryTypeMaster WHERE QueryType=?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(QT)}); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    typeID = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return typeID;
    }


    /**
     * Builds a map from state name to state code, the reverse of the column order. A row with
     * StateCode "S1" and StateName "North" is stored as "North" → "S1", and a repeated name keeps
     * the last code read.
     */
    public HashMap<String, String> getState() {
        HashMap<String, String> stateMap = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT StateCode,StateName FROM StateMaster";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    String stateCode = cursor.getString(0);
                    String stateName = cursor.getString(1);
                    stateMap.put(stateName, stateCode);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return stateMap;
    }

    /**
     * Maps RecruiterID to RecruiterName. The ORDER BY does not carry into the result, because a
     * HashMap keeps no insertion order.
     */
    public HashMap<String, String> getRecruiterDetails() {
        HashMap<String, String> recruiterMap = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT RecruiterID,RecruiterName FROM Recruiters ORDER BY RecruiterName ASC ";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    String recruiterID = cursor.getString(0);
                    String recruiterName = cursor.getString(1);
                    recruiterMap.put(recruiterID, recruiterName);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return recruiterMap;
    }


    /**
     * Returns "code:name" strings sorted by name; for example, code "R7" and name "Alpha" give
     * "R7:Alpha". The prompt entry goes in at index 0 only when at least one recruiter exists, so
     * an empty table yields an empty list rather than a lone prompt.
     */
    public List<String> getRecruiterDetailWithCode() {
        List<String> recruiterList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT RecruiterCode,RecruiterName FROM Recruiters ORDER BY RecruiterName ASC ";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                recruiterList.add("Select Recuriter Name");
                do {
                    String recruiterCode = cursor.getString(0);
                    String recruiterName = cursor.getString(1);
                    recruiterList.add(recruiterCode + ":" + recruiterName);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return recruiterList;
    }

    /**
     * Maps KeySkillID to KeySkill, and a duplicate ID keeps the last name read.
     */
    public HashMap<String, String> getKeySkills() {
        HashMap<String, String> keySkillsMap = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT KeySkillID,KeySkill FROM KeySkills";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    String skillsID = cursor.getString(0);
                    String skillsName = cursor.getString(1);
                    keySkillsMap.put(skillsID, skillsName);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {
        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return keySkillsMap;
    }

    /**
     * Creates one City per CityMaster row, copying columns 0, 1 and 2 into name, code and state
     * code. The column order in the SELECT must stay in step with these getString indexes.
     */
    public List<City> getCity() {
        List<City> cityList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT CityName,CityCode,StateCode FROM CityMaster";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    City info = new City();
                    info.CITY_NAME = cursor.getString(0);
                    info.CITY_CODE = cursor.getString(1);
                    info.STATE_CODE = cursor.getString(2);
                    cityList.add(info);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return cityList;
    }

    /**
     * Returns only the city names. A failure during the cursor walk is printed as a stack trace,
     * and the partial list is still returned.
     */
    public List<String> getCityForReference() {
        List<String> cityList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        String sql = "SELECT CityName FROM CityMaster";
        Cursor cursor = db.rawQuery(sql, null);
        String cityName = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    cityName = cursor.getString(0);
                    cityList.add(cityName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return cityList;
    }

    /**
     * Maps RelationID to Relation. The SELECT lists Relation first, so index 1 is the key and
     * index 0 the value.
     */
    public HashMap<String, String> getRelation() {
        HashMap<String, String> relationMap = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT Relation,RelationID FROM RelationMaster";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    String relation = cursor.getString(0);
                    String relationID = cursor.getString(1);
                    relationMap.put(relationID, relation);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return relationMap;
    }

    /**
     * Lists every BankName, and duplicate names are kept because a List is used.
     */
    public List<String> getBankName() {
        List<String> listQuery = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT BankName FROM BankMaster";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    listQuery.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return listQuery;
    }

    /**
     * Reads the IFSCCode for a bank name through SQLiteDatabase.query, which builds SELECT
     * IFSCCode FROM BankMaster WHERE BankName=?. It returns "" when no bank matches and the last
     * row's code when several do.
     */
    public String getIfscCode(String bankName) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Ifsc = "";
        Cursor cursor = db.query("BankMaster", new String[]{"IFSCCode"}, "BankName=?", new String[]{bankName}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Ifsc = (cursor.getString(0));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.getMessage();

            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return Ifsc;
    }

    /**
     * Lists every DocumentType, and getDocumentID("Document", name) turns one of these back into
     * its DocumentTypeID.
     */
    public List<String> getDocumentList() {
        List<String> listQuery = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT DocumentType FROM DocumentMaster";
        Cursor cursor = db.rawQuery(Query, null); // execute our query

        try {
            if (cursor.moveToFirst()) {
                do {
                    listQuery.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return listQuery;
    }

    /**
     * Lists the subtypes of one document type. docTypeID is appended to the SQL unquoted, so it
     * must be numeric text; for example, "3" gives WHERE DocumentTypeID=3.
     */
    public List<String> getSubDocumentList(String docTypeID) {
        List<String> listQuery = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT DocumentSubType FROM SubDocumentMaster Where DocumentTypeID=" + docTypeID;
        Cursor cursor = db.rawQuery(Query, null); // execute our query
        try {
            if (cursor.moveToFirst()) {
                do {
                    listQuery.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return listQuery;
    }

    /**
     * docType picks the table: "Document" looks up DocumentTypeID in DocumentMaster, and
     * "SubDocument" looks up DocSubTypeID in SubDocumentMaster. Any other value leaves Query empty
     * and args null, and a null docType throws at equals. The method returns "0" when the name is
     * not found.
     */
    public String getDocumentID(String docType, String docName) {

        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "";
        String[] args = null;
        if (docType.equals("Document")) {
            Query = "SELECT DocumentTypeID FROM DocumentMaster Where DocumentType=?";
            args = new String[]{String.valueOf(docName)};
        } else if (docType.equals("SubDocument")) {
            Query = "SELECT DocSubTypeID FROM SubDocumentMaster Where DocumentSubType=?";
            args = new String[]{String.valueOf(docName)};
        }

        Cursor cursor = db.rawQuery(Query, args); // execute our query
        String documentID = "0";
        try {
            if (cursor.moveToFirst()) {
                do {
                    documentID = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } // end try
        catch (Exception e) {

        } // end catch
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return documentID;
    }
}
