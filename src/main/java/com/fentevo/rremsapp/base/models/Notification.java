/*
 * Mutable record of two text fields; distinct from android.app.Notification.
 */
package com.fentevo.rremsapp.base.models;

public class Notification {
    public String NOTIFICATION;
    public String DATE;
}
