/*
 * Mutable record; insertSubDocumentType writes it as one SubDocumentMaster row.
 */
package com.fentevo.rremsapp.base.models;

public class DocumentSubType {
    public int DOCUMENT_TYPE_ID;
    public int DOCUMENT_SUB_TYPE_ID;
    public String DOCUMENT_SUB_TYPE;
}
