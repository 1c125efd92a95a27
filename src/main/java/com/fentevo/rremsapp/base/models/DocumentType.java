/*
 * Mutable record; insertDocumentType writes it as one DocumentMaster row.
 */
package com.fentevo.rremsapp.base.models;

public class DocumentType {
    public int DOCUMENT_TYPE_ID;
    public String DOCUMENT_TYPE;
}
