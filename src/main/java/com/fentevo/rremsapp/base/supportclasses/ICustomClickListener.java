/*
 * Single-method callback whose onClick takes no arguments and returns nothing, so implementers
 * receive no view or event.
 */
package com.fentevo.rremsapp.base.supportclasses;

public interface ICustomClickListener {
    void onClick();
}
