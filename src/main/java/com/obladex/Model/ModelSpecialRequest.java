/*
 * Mutable holder for one special request. Each field has a setter and keeps its default until that
 * setter runs: 0 for the int fields and null for the strings.
 */
package com.obladex.Model;

/**
 * A special request of getRequest.
 */
public class ModelSpecialRequest {

    private int id;
    /**
     * Has a setter but no getter, so once set it cannot be read back through this class.
     */
    private String usernamekey;
    private String type;
    private String written_request;
    /**
     * The account details are plain strings, kept exactly as given, with no format check.
     */
    private String shaba_number;
    private String account_number;
    private String national_card;
    private String form;
    /**
     * status and confirmed are separate fields, and nothing here keeps them consistent with each
     * other.
     */
    private String status;
    /**
     * Kept as an int rather than a boolean, so any number given is stored unchanged. The same
     * holds for showdescriptions.
     */
    private int confirmed;
    private int showdescriptions;

    public ModelSpecialRequest() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsernamekey(String usernamekey) {
        this.usernamekey = usernamekey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWritten_request() {
        return written_request;
    }

    public void setWritten_request(String written_request) {
        this.written_request = written_request;
    }

    public String getShaba_number() {
        return shaba_number;
    }

    public void setShaba_number(String shaba_number) {
        this.shaba_number = shaba_number;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getNational_card() {
        return national_card;
    }

    public void setNational_card(String national_card) {
        this.national_card = national_card;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public int getShowdescriptions() {
        return showdescriptions;
    }

    public void setShowdescriptions(int showdescriptions) {
        this.showdescriptions = showdescriptions;
    }
}
