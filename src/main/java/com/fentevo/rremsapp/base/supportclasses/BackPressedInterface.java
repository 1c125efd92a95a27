/*
 * Single-method callback, where implementers put the action to run in doWork, which takes and
 * returns nothing.
 */
package com.fentevo.rremsapp.base.supportclasses;

public interface BackPressedInterface {
    void doWork();
}
