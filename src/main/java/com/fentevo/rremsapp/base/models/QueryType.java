/*
 * Mutable record; insertQueryType writes both fields into QueryTypeMaster.
 */
package com.fentevo.rremsapp.base.models;

public class QueryType {
    public String QUERY_TYPE_MASTER_ID;
    public String QUERY_TYPE;
}
