/*
 * Plain holder for one fee term. Every field is a String, so amounts and dates stay unparsed and
 * any arithmetic or date logic falls to the caller.
 */
package com.pridevio.shete.Models;

/**
 * One fee term: the pending amount, the total, paid ("1") or unpaid ("2") status and due date.
 */
public class Fee_model {
    private String term;
    private String amount;
    /**
     * amount holds what is pending and total_amount the full figure. Nothing here checks that
     * pending stays within the total.
     */
    private String total_amount;
    /**
     * A second status field, distinct from status; nothing here ties their values together.
     */
    private String fee_module_status;
    private String status;
    private String due_date;
    private String fee_dts_id;

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getFee_module_status() {
        return fee_module_status;
    }

    public void setFee_module_status(String fee_module_status) {
        this.fee_module_status = fee_module_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getFee_dts_id() {
        return fee_dts_id;
    }

    public void setFee_dts_id(String fee_dts_id) {
        this.fee_dts_id = fee_dts_id;
    }
}
