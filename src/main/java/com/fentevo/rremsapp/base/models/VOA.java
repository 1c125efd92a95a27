/*
 * Mutable record of three text fields, with no behaviour.
 */
package com.fentevo.rremsapp.base.models;

public class VOA {

    public String DESCRIPTION;
    public String STATUS;
    public String REMARKS;
}
