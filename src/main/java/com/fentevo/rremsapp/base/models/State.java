/*
 * Mutable record; insertState writes both fields into StateMaster.
 */
package com.fentevo.rremsapp.base.models;

public class State {
    public String STATE_CODE;
    public String STATE_NAME;
}
