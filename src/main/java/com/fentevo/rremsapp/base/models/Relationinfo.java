/*
 * Mutable record; insertRelationType writes both fields into RelationMaster.
 */
package com.fentevo.rremsapp.base.models;

public class Relationinfo {
    public String RelationID;
    public String Relation;
}
