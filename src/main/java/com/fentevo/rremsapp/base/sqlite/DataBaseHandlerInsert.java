/*
 * Writes lists of model objects into the matching DataBaseHandler tables, one method per table.
 * Each method opens the writable database, inserts every element inside one transaction, commits
 * only if the loop finishes without throwing, then closes the database and returns the row id of
 * the last insert. The ID column is left for SQLite to fill and existing rows are kept, so loading
 * the same list twice stores each entry twice unless the table is first cleared through
 * DataBaseHandlerDelete.
 */
package com.fentevo.rremsapp.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fentevo.rremsapp.base.models.BankDetailInfo;
import com.fentevo.rremsapp.base.models.City;
import com.fentevo.rremsapp.base.models.DocumentSubType;
import com.fentevo.rremsapp.base.models.DocumentType;
import com.fentevo.rremsapp.base.models.KeySkills;
import com.fentevo.rremsapp.base.models.QueryType;
import com.fentevo.rremsapp.base.models.Reason;
import com.fentevo.rremsapp.base.models.Recruiter;
import com.fentevo.rremsapp.base.models.Relationinfo;
import com.fentevo.rremsapp.base.models.State;

import java.util.List;

public class DataBaseHandlerInsert extends DataBaseHandler {

    public DataBaseHandlerInsert(Context context) {
        super(context);
    }

    /**
     * Returns the row id of the last insert, or -1 when the list is empty, that last insert
     * failed or an error rolled the whole list back. The results of earlier rows are not
     * reflected.
     */
    public long insertState(List<State> listState) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        // One ContentValues is reused for every row; each pass overwrites the same keys, so no
        // value carries over from the previous element.
        ContentValues values = new ContentValues();
        try {
            // Batching in one transaction commits all rows in a single write instead of one per
            // insert.
            db.beginTransaction();
            for (State info : listState) {
                values.put(SM_STATE_CODE, info.STATE_CODE);
                values.put(SM_STATE_NAME, info.STATE_NAME);
                // db.insert reports a failed row by returning -1 rather than throwing, so such a
                // row neither stops the loop nor rolls back the others, and only the last call's
                // result survives. Example: three states inserted into a table that has never held
                // rows return 3.
                status = db.insert(TABLE_STATE_MASTER, null, values);
            }
            // Reached only when the loop ends without an exception; without it endTransaction
            // rolls back every row of this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A null list or a null element throws a NullPointerException here, for example, and
            // the whole batch is discarded.
            status = -1L;
        } finally {
            // Ends the transaction, committing or rolling back, before the database is closed.
            db.endTransaction();
        }
        // Closing here means every call reopens the database through getWritableDatabase.
        db.close();
        return status;
    }

    /**
     * Same contract as insertState, storing CITY_CODE, CITY_NAME and STATE_CODE as text in
     * CityMaster.
     */
    public long insertCity(List<City> listCity) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (City info : listCity) {
                values.put(CM_CITY_CODE, info.CITY_CODE);
                values.put(CM_CITY_NAME, info.CITY_NAME);
                values.put(CM_STATE_CODE, info.STATE_CODE);
                status = db.insert(TABLE_CITY_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState; KEY_SKILL_ID goes into a TEXT column, so it is kept exactly as
     * sent.
     */
    public long insertKeySkills(List<KeySkills> listKeySkill) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (KeySkills info : listKeySkill) {
                values.put(KS_KEY_SKILL_ID, info.KEY_SKILL_ID);
                values.put(KS_KEY_SKILL, info.KEY_SKILL);
                status = db.insert(TABLE_KEY_SKILLS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState; RECRUITER_ID is a String written to an INTEGER column, so
     * numeric text is stored as an integer and other text stays text.
     */
    public long insertRecruiter(List<Recruiter> listRecruiter) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (Recruiter info : listRecruiter) {
                values.put(R_RECRUITER_ID, info.RECRUITER_ID);
                values.put(R_RECRUITER_CODE, info.RECRUITER_CODE);
                values.put(R_RECRUITER_NAME, info.RECRUITER_NAME);
                status = db.insert(TABLE_KEY_RECRUITERS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }


    /**
     * Same contract as insertState; REASON_ID text goes into the INTEGER ReasonID column with the
     * same conversion as insertRecruiter.
     */
    public long insertReason(List<Reason> listReason) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (Reason info : listReason) {
                values.put(RM_REASON_ID, info.REASON_ID);
                values.put(RM_REASON, info.REASON);
                values.put(RM_REASON_TYPE, info.REASON_TYPE);
                status = db.insert(TABLE_KEY_REASON_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState for QueryTypeMaster; the master id string lands in an INTEGER
     * column.
     */
    public long insertQueryType(List<QueryType> listQuery) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (QueryType info : listQuery) {
                values.put(QT_QUERY_TYPE_MASTER_ID, info.QUERY_TYPE_MASTER_ID);
                values.put(QT_QUERY_TYPE, info.QUERY_TYPE);
                status = db.insert(TABLE_KEY_QUERY_TYPE_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState; RelationID text goes into an INTEGER column, Relation into
     * text.
     */
    public long insertRelationType(List<Relationinfo> listRelation) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (Relationinfo info : listRelation) {
                values.put(REL_MAS_RELATION_ID, info.RelationID);
                values.put(REL_MAS_RELATION, info.Relation);
                status = db.insert(TABLE_KEY_RELATION_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState; DOCUMENT_TYPE_ID is already an int, so no text conversion
     * takes place.
     */
    public long insertDocumentType(List<DocumentType> listDocument) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (DocumentType info : listDocument) {
                values.put(DOC_TYPE_ID, info.DOCUMENT_TYPE_ID);
                values.put(DOC_TYPE, info.DOCUMENT_TYPE);
                status = db.insert(TABLE_DOCUMENT_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState; both int ids are kept, so each sub type row can be matched to
     * its DocumentMaster type through DocumentTypeID.
     */
    public long insertSubDocumentType(List<DocumentSubType> listSubDocument) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (DocumentSubType info : listSubDocument) {
                values.put(SUB_DOC_TYPE_ID, info.DOCUMENT_TYPE_ID);
                values.put(SUB_SUB_ID, info.DOCUMENT_SUB_TYPE_ID);
                values.put(SUB_DOC_TYPE, info.DOCUMENT_SUB_TYPE);
                status = db.insert(TABLE_SUBDOCUMENT_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }

    /**
     * Same contract as insertState; only the id, code, name and IFSCCode are stored, while
     * AccountHolder and AccountNumber are not written to BankMaster.
     */
    public long insertBankMaster(List<BankDetailInfo> listBank) {
        long status = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (BankDetailInfo info : listBank) {
                // BANK_BANKID is the column constant; info.BANK_ID is the model's int field, not
                // the inherited ID column constant of the same name.
                values.put(BANK_BANKID, info.BANK_ID);
                values.put(BANK_CODE, info.BANK_CODE);
                values.put(BANK_NAME, info.BankName);
                values.put(BANK_IFSC, info.IFSCCode);
                status = db.insert(TABLE_BANK_MASTER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            status = -1L;
        } finally {
            db.endTransaction();
        }
        db.close();
        return status;
    }
}
