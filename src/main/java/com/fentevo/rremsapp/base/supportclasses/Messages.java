/*
 * Holds fixed user-facing titles and messages as public constants: title and message pairs for the
 * internet connection and app update prompts, plus a standalone retry text.
 */
package com.fentevo.rremsapp.base.supportclasses;

public class Messages {
    public static final String INTERNET_CONNECTION_TITLE = "Internet Connection Status!";
    public static final String INTERNET_CONNECTION_MSG = "Please enable internet and try again!";
    public static final String TOAST_RETRY_MSG = "Please try again!";
    public static final String APP_UPDATE_TITLE = "Update App!";
    public static final String APP_UPDATE_MSG = "New Version of App is available in Google Play Store. You are using an older version of app!";
}
