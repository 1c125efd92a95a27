/*
 * Mutable record; insertBankMaster stores four of its six fields.
 */
package com.fentevo.rremsapp.base.models;

public class BankDetailInfo {
    public int BANK_ID;
    public String BANK_CODE;
    public String BankName;
    public String AccountHolder;
    public String AccountNumber;
    public String IFSCCode;
}
