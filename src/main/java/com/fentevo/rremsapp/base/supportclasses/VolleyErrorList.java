/*
 * Turns a Volley error into a user-facing message by testing its class in a fixed order.
 */
package com.fentevo.rremsapp.base.supportclasses;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorList {

    public static String getVolleyErrorStatus(VolleyError error){
        String errorMsg="";
        // A null error keeps this message, because null fails every instanceof test below.
        if(error ==null)
            errorMsg="Unexpected error occurred, Please try again later";
        // NoConnectionError is a kind of NetworkError in Volley, so it is tested before the
        // NetworkError branch to get the time-out text. Any error type not listed here returns an
        // empty string.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            errorMsg="Server response time out, Please try again later";
        } else if (error instanceof AuthFailureError) {
            errorMsg="Server authentication error, Please try again later";
        } else if (error instanceof ServerError) {
            errorMsg="Server not reachable, Please try again later";
        } else if (error instanceof NetworkError) {
            errorMsg="Network not reachable, Please try again later";
        } else if (error instanceof ParseError) {
            errorMsg="Network Parsing Error, Please try again later";
        }
        return errorMsg;
    }
}
