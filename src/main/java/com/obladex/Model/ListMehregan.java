/*
 * Holds one record as thirty-nine mutable String fields plus a list of ModelPaymentEstelam
 * entries, with getters and setters that read and overwrite each value unchanged. Personal
 * details, two _pic fields, status text and three groups of five numbered fields (zi names, zi
 * codes, shomare) are all kept as raw strings, and nothing is parsed, validated or defaulted. An
 * instance is either built empty and filled by setters, or built in one call by the full
 * constructor, which covers every field except bimenumber.
 */
package com.obladex.Model;

import java.util.List;

public class ListMehregan {

    /**
     * Fields have package access, so classes in com.obladex.Model can also set them without going
     * through the setters.
     */
    String id;
    String usernamekey;
    String name;
    String family;
    String father_name;
    String nationalcode;
    String job;
    String birthday_date;
    String gender;
    /**
     * cart has its own accessors, placed between getGender and setGender, and is set from the 10th
     * constructor argument, right after gender.
     */
    String cart;
    String address;
    String phone;
    String form_pic;
    /**
     * created_at, changefaz_at and end_date are raw text. Compare or sort them only after parsing,
     * since the order of the strings need not match the order in time.
     */
    String national_pic;
    String created_at;
    /**
     * status, confirm and payment_deny are separate free-text values. The class enforces no
     * combination between them, so each setter changes only its own field.
     */
    String status;
    String confirm;
    String descriptions;
    String showdescriptions;
    String end_date;
    /**
     * The five numbered names and codes are separate fields, not an array, so there is no count of
     * filled slots. A caller must test each one for null or empty itself, and adding a sixth needs
     * a new field, constructor argument and accessor pair.
     */
    String zi1_name;
    String zi2_name;
    String zi3_name;
    String zi4_name;
    String zi5_name;
    String zi1_code;
    String zi2_code;
    String zi3_code;
    String zi4_code;
    String zi5_code;
    String type;
    String changefaz_at;
    String payment_deny;
    /**
     * shomare1 to shomare5 follow the same pattern, and their accessors use lowercase names in the
     * style of getshomare1 and setshomare1.
     */
    String shomare1;
    String shomare2;
    String shomare3;
    String shomare4;
    String shomare5;
    /**
     * Holds the caller's list reference without copying it; null is accepted and returned as is by
     * getPayment.
     */
    List<ModelPaymentEstelam> payment;
    /**
     * Leaves every field null, including payment, so reading code must expect null for anything
     * not yet set.
     */
    public ListMehregan() {

    }

    /**
     * Takes thirty-nine positional arguments, with all five names first and then all five codes,
     * so zi1_code is the 26th argument. Passing each name with its code would still compile but
     * would store zi1_code in zi2_name. type, changefaz_at and payment_deny follow, then shomare1
     * to shomare5, then payment. bimenumber is not a parameter and stays null after this
     * constructor.
     */
    public ListMehregan(String id, String usernamekey, String name, String family, String father_name, String nationalcode, String job, String birthday_date, String gender, String cart, String address, String phone, String form_pic, String national_pic, String created_at, String status, String confirm, String descriptions, String showdescriptions, String end_date, String zi1_name, String zi2_name, String zi3_name, String zi4_name, String zi5_name, String zi1_code, String zi2_code, String zi3_code, String zi4_code, String zi5_code, String type, String changefaz_at, String payment_deny, String shomare1, String shomare2, String shomare3, String shomare4, String shomare5, List<ModelPaymentEstelam> payment) {
        this.id = id;
        this.usernamekey = usernamekey;
        this.name = name;
        this.family = family;
        this.father_name = father_name;
        this.nationalcode = nationalcode;
        this.job = job;
        this.birthday_date = birthday_date;
        this.gender = gender;
        this.cart = cart;
        this.address = address;
        this.phone = phone;
        this.form_pic = form_pic;
        this.national_pic = national_pic;
        this.created_at = created_at;
        this.status = status;
        this.confirm = confirm;
        this.descriptions = descriptions;
        this.showdescriptions = showdescriptions;
        this.end_date = end_date;
        this.zi1_name = zi1_name;
        this.zi2_name = zi2_name;
        this.zi3_name = zi3_name;
        this.zi4_name = zi4_name;
        this.zi5_name = zi5_name;
        this.zi1_code = zi1_code;
        this.zi2_code = zi2_code;
        this.zi3_code = zi3_code;
        this.zi4_code = zi4_code;
        this.zi5_code = zi5_code;
        this.type = type;
        this.changefaz_at = changefaz_at;
        this.payment_deny = payment_deny;
        this.shomare1 = shomare1;
        this.shomare2 = shomare2;
        this.shomare3 = shomare3;
        this.shomare4 = shomare4;
        this.shomare5 = shomare5;
        this.payment = payment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsernamekey() {
        return usernamekey;
    }

    public void setUsernamekey(String usernamekey) {
        this.usernamekey = usernamekey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getNationalcode() {
        return nationalcode;
    }

    public void setNationalcode(String nationalcode) {
        this.nationalcode = nationalcode;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getBirthday_date() {
        return birthday_date;
    }

    public void setBirthday_date(String birthday_date) {
        this.birthday_date = birthday_date;
    }

    public String getGender() {
        return gender;
    }

    public String getCart() {
        return cart;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getForm_pic() {
        return form_pic;
    }

    public void setForm_pic(String form_pic) {
        this.form_pic = form_pic;
    }

    public String getNational_pic() {
        return national_pic;
    }

    public void setNational_pic(String national_pic) {
        this.national_pic = national_pic;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getShowdescriptions() {
        return showdescriptions;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setShowdescriptions(String showdescriptions) {
        this.showdescriptions = showdescriptions;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getChangefaz_at() {
        return changefaz_at;
    }

    public void setChangefaz_at(String changefaz_at) {
        this.changefaz_at = changefaz_at;
    }

    public String getPayment_deny() {
        return payment_deny;
    }

    public void setPayment_deny(String payment_deny) {
        this.payment_deny = payment_deny;
    }

    public String getZi1_name() {
        return zi1_name;
    }

    public void setZi1_name(String zi1_name) {
        this.zi1_name = zi1_name;
    }

    public String getZi2_name() {
        return zi2_name;
    }

    public void setZi2_name(String zi2_name) {
        this.zi2_name = zi2_name;
    }

    public String getZi3_name() {
        return zi3_name;
    }

    public void setZi3_name(String zi3_name) {
        this.zi3_name = zi3_name;
    }

    public String getZi4_name() {
        return zi4_name;
    }

    public void setZi4_name(String zi4_name) {
        this.zi4_name = zi4_name;
    }

    public String getZi5_name() {
        return zi5_name;
    }

    public void setZi5_name(String zi5_name) {
        this.zi5_name = zi5_name;
    }

    public String getZi1_code() {
        return zi1_code;
    }

    public void setZi1_code(String zi1_code) {
        this.zi1_code = zi1_code;
    }

    public String getZi2_code() {
        return zi2_code;
    }

    public void setZi2_code(String zi2_code) {
        this.zi2_code = zi2_code;
    }

    public String getZi3_code() {
        return zi3_code;
    }

    public void setZi3_code(String zi3_code) {
        this.zi3_code = zi3_code;
    }

    public String getZi4_code() {
        return zi4_code;
    }

    public void setZi4_code(String zi4_code) {
        this.zi4_code = zi4_code;
    }

    public String getZi5_code() {
        return zi5_code;
    }

    public void setZi5_code(String zi5_code) {
        this.zi5_code = zi5_code;
    }

    /**
     * These accessors are spelled gettype and settype in lowercase, so calls must match that exact
     * spelling.
     */
    public String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }
    /**
     * Declared among the methods and assigned by neither constructor, so it stays null until
     * setBimenumber is called.
     */
    String bimenumber;

    public String getBimenumber() {
        return bimenumber;
    }

    public void setBimenumber(String bimenumber) {
        this.bimenumber = bimenumber;
    }
    public String getshomare1() {
        return shomare1;
    }

    public void setshomare1(String shomare1) {
        this.shomare1 =shomare1;
    }
    public String getshomare2() {
        return shomare2;
    }

    public void setshomare2(String shomare2) {
        this.shomare2 =shomare2;
    }
    public String getshomare3() {
        return shomare3;
    }

    public void setshomare3(String shomare3) {
        this.shomare3 =shomare3;
    }
    public String getshomare4() {
        return shomare4;
    }

    public void setshomare4(String shomare4) {
        this.shomare4 =shomare4;
    }
    public String getshomare5() {
        return shomare5;
    }

    public void setshomare5(String shomare5) {
        this.shomare5 = shomare5;
    }

    /**
     * Returns the stored reference itself, so adding to it changes this record's list.
     */
    public List<ModelPaymentEstelam> getPayment() {
        return payment;
    }

    /**
     * Replaces the reference and does not merge with the previous entries.
     */
    public void setPayment(List<ModelPaymentEstelam> payment) {
        this.payment = payment;
    }
}
