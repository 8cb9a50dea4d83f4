/*
 * Holds one payment record: ten String fields plus the int showdescriptions are filled together by
 * the eleven-argument constructor, while level is kept apart and set only through setLevel.
 * Getters return stored values unchanged.
 */
package com.obladex.Model;

public class Payment {
    /**
     * Package-private and outside both constructors, so it reads 0 until setLevel is called;
     * classes in com.obladex.Model can also write it directly.
     */
    int level;

    private String id;
    private String fish_image;
    /**
     * amount and payment_date are Strings, so no numeric or date checking happens when they are
     * stored.
     */
    private String amount,
            payment_date, payment_method, tracking_code,
            terminal_code, insurance_id, usernamekey, bankaz;
    private int showdescriptions;

    /**
     * Leaves all String fields null and both ints 0.
     */
    public Payment() {
    }

    /**
     * The ten String arguments come first in field order, from id through bankaz, and
     * showdescriptions is last. Passing terminal_code and insurance_id in swapped positions
     * compiles, since both are String, but each getter then returns the other's value.
     */
    public Payment(String id, String fish_image, String amount,
                   String payment_date, String payment_method, String tracking_code,
                   String terminal_code, String insurance_id, String usernamekey,
                   String bankaz, int showdescriptions) {
        this.id = id;
        this.fish_image = fish_image;
        this.amount = amount;
        this.payment_date = payment_date;
        this.payment_method = payment_method;
        this.tracking_code = tracking_code;
        this.terminal_code = terminal_code;
        this.insurance_id = insurance_id;
        this.usernamekey = usernamekey;
        this.bankaz = bankaz;
        this.showdescriptions = showdescriptions;
    }

    public int getShowdescriptions() {
        return showdescriptions;
    }

    /**
     * No range check; the int is stored as passed.
     */
    public void setShowdescriptions(int showdescriptions) {
        this.showdescriptions = showdescriptions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFish_image() {
        return fish_image;
    }

    public void setFish_image(String fish_image) {
        this.fish_image = fish_image;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public void setPayment_date(String payment_date) {
        this.payment_date = payment_date;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getTracking_code() {
        return tracking_code;
    }

    public void setTracking_code(String tracking_code) {
        this.tracking_code = tracking_code;
    }

    public String getTerminal_code() {
        return terminal_code;
    }

    public void setTerminal_code(String terminal_code) {
        this.terminal_code = terminal_code;
    }

    public String getInsurance_id() {
        return insurance_id;
    }

    public void setInsurance_id(String insurance_id) {
        this.insurance_id = insurance_id;
    }

    public String getUsernamekey() {
        return usernamekey;
    }

    public void setUsernamekey(String usernamekey) {
        this.usernamekey = usernamekey;
    }

    public String getBankaz() {
        return bankaz;
    }

    public void setBankaz(String bankaz) {
        this.bankaz = bankaz;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The only setter for level; apart from this, level changes only through direct package
     * access.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
