/*
 * Holds one payment inquiry result where every field, amounts and timestamps included, is a String
 * with package-private access. There are two constructors: the full one fills all twelve fields,
 * while the short one sets only amount, payment_method, tracking_code and payment_created_at,
 * leaving the other eight null. Getters and setters just read and write the fields.
 */
package com.obladex.Model;

public class ModelPaymentEstelam {
    String payment_id, fish_image, amount,
            payment_date, payment_method, tracking_code;
    /**
     * showdescriptions is a String here, whereas ListModel, ListModelMoshaver and Payment store it
     * as an int, so moving the value between them needs a conversion.
     */
    String level, showdescriptions, state, description;

    /**
     * Both timestamps are plain strings; no ordering between created and updated is enforced.
     */
    String payment_created_at;
    String payment_updated_at;

    /**
     * Parameters follow the field declaration order exactly, from payment_id through
     * payment_updated_at; all twelve are String, so a swapped argument is not caught at compile
     * time.
     */
    public ModelPaymentEstelam(String payment_id, String fish_image, String amount,
                               String payment_date, String payment_method, String tracking_code,
                               String level, String showdescriptions, String state
            , String description, String payment_created_at, String payment_updated_at) {
        this.payment_id = payment_id;
        this.fish_image = fish_image;
        // amount is kept as text; no numeric parsing happens in this class.
        this.amount = amount;
        this.payment_date = payment_date;
        this.payment_method = payment_method;
        this.tracking_code = tracking_code;
        this.level = level;
        this.showdescriptions = showdescriptions;
        this.state = state;
        this.description = description;
        this.payment_created_at = payment_created_at;
        this.payment_updated_at = payment_updated_at;
    }


    /**
     * Short form: after new ModelPaymentEstelam("500", "card", "T1", "now"), getAmount returns
     * "500" and getPayment_created_at returns "now". getPayment_id, getState and
     * getPayment_updated_at return null.
     */
    public ModelPaymentEstelam(String amount,
             String payment_method, String tracking_code
            ,  String payment_created_at) {

        this.amount = amount;
        this.payment_method = payment_method;
        this.tracking_code = tracking_code;
        this.payment_created_at = payment_created_at;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getShowdescriptions() {
        return showdescriptions;
    }

    /**
     * Takes a String, so callers holding an int value must convert it first.
     */
    public void setShowdescriptions(String showdescriptions) {
        this.showdescriptions = showdescriptions;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPayment_created_at() {
        return payment_created_at;
    }

    public void setPayment_created_at(String payment_created_at) {
        this.payment_created_at = payment_created_at;
    }

    public String getPayment_updated_at() {
        return payment_updated_at;
    }

    public void setPayment_updated_at(String payment_updated_at) {
        this.payment_updated_at = payment_updated_at;
    }
}
