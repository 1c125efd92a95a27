/*
 * Subclass of DataBaseHandler that adds nothing beyond a constructor forwarding the context.
 */
package com.fentevo.rremsapp.base.sqlite;

import android.content.Context;

public class DataBaseHandlerUpdate extends DataBaseHandler {

    public DataBaseHandlerUpdate(Context context) {
        super(context);
    }
}
