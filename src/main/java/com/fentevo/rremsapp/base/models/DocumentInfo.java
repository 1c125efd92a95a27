/*
 * Mutable record of four String fields with no behaviour of its own.
 */
package com.fentevo.rremsapp.base.models;

public class DocumentInfo {

    public String DocType;
    public String SubDocType;
    public String Caption;
    public String CandidateDocID;
}
