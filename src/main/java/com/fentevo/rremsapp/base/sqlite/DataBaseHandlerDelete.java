/*
 * Removes all rows from one table named by the caller, using the schema and database of
 * DataBaseHandler.
 */
package com.fentevo.rremsapp.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseHandlerDelete extends DataBaseHandler {

    public DataBaseHandlerDelete(Context context) {
        super(context);
    }

    /**
     * Any exception from delete is swallowed and -1 returned; the database is closed either way.
     * Because ID columns use AUTOINCREMENT, rows inserted after a wipe keep numbering above the
     * old highest ID.
     */
    public int deleteByTableName(String TABLE_NAME) {
        int status = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            status = db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
        }
        db.close();
        return status;
    }

}
