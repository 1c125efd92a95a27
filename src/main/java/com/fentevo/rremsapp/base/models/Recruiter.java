/*
 * Mutable record; insertRecruiter writes all three fields into Recruiters.
 */
package com.fentevo.rremsapp.base.models;

public class Recruiter {
    public String RECRUITER_ID;
    public String RECRUITER_CODE;
    public String RECRUITER_NAME;
}
