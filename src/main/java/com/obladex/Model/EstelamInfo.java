/*
 * Holds one record as plain mutable fields: two parallel sets of personal details, one with bare
 * names and one with names ending in _insure, plus a group of policy values, a state, a code and a
 * list of ModelPaymentEstelam entries. Every value except the payment list is a String stored
 * exactly as given, and nothing is parsed, checked or defaulted. The single constructor fills
 * every field at once. After that, getters and setters read and replace single values, with no
 * side effects and no rules that tie one field to another.
 */
package com.obladex.Model;

import java.util.List;

public class EstelamInfo {


    /**
     * Fields have package access, so other classes in com.obladex.Model can change them
     * without going through the setters.
     */
    String id;
    /**
     * insured_id is a separate field from id, and the class keeps both without linking them, so
     * changing one never updates the other.
     */
    String insured_id;
    String firstName;
    String lastName;
    /**
     * The _insure fields match the bare personal fields one for one, nine on each side, and each
     * side is set and read on its own.
     */
    String firstName_insure;
    String lastName_insure;
    String fatherName;
    String job;
    /**
     * Dates are kept as raw text, so any format check or conversion must happen before they are
     * stored or after they are read.
     */
    String date_birthday;
    String phone;
    String address;
    String gender;
    String codemeli;
    String type_bimeh;
    /**
     * These policy values are Strings here, while KarmozdModel holds mablagh_seporde_avakie and
     * hagh_bime_darshoro as int. Copying between the two needs an explicit parse such as
     * Integer.parseInt, which throws NumberFormatException on empty or non-digit text.
     */
    String afzayesh_saliane_hagh;
    String afzayesh_saliane_sarmaye;
    String mablagh_seporde_avakie;
    String sarmaye_darkhast_shode;
    String hagh_bime_darshoro;
    String ravesh_pardakht;
    String modat_bime;
    /**
     * fatherName_insure starts the second block of _insure details. It is declared after the
     * policy values but is set from the 22nd constructor argument.
     */
    String fatherName_insure;
    String job_insure;
    String date_birthday_insure;
    String phone_insure;
    String address_insure;
    String gender_insure;
    String codemeli_insure;
    String state;
    String codebime;
    /**
     * Stores the caller's list reference as given: it may be null and is not copied, so later
     * changes to that list show through getPayment.
     */
    List<ModelPaymentEstelam> payment;
    /**
     * Takes thirty-one positional arguments, thirty of them String, so a swapped pair still
     * compiles. The order differs from the field order above: ravesh_pardakht and modat_bime come
     * right after type_bimeh, before afzayesh_saliane_hagh, so the 15th argument lands in
     * ravesh_pardakht, not afzayesh_saliane_hagh. The _insure details other than the names follow
     * hagh_bime_darshoro. There is no no-argument constructor, so every instance starts fully
     * populated with whatever values the caller supplies, nulls included.
     */
    public EstelamInfo(String id, String insured_id, String firstName, String lastName, String firstName_insure, String lastName_insure, String fatherName, String job, String date_birthday, String phone, String address, String gender, String codemeli, String type_bimeh, String ravesh_pardakht, String modat_bime, String afzayesh_saliane_hagh, String afzayesh_saliane_sarmaye, String mablagh_seporde_avakie, String sarmaye_darkhast_shode, String hagh_bime_darshoro, String fatherName_insure, String job_insure, String date_birthday_insure, String phone_insure, String address_insure, String gender_insure, String codemeli_insure, String state, String codebime, List<ModelPaymentEstelam> payment) {
        this.id = id;
        this.insured_id = insured_id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.firstName_insure = firstName_insure;
        this.lastName_insure = lastName_insure;
        this.fatherName = fatherName;
        this.job = job;
        this.date_birthday = date_birthday;
        this.phone = phone;
        this.address = address;
        this.gender = gender;
        this.codemeli = codemeli;
        this.type_bimeh = type_bimeh;
        this.afzayesh_saliane_hagh = afzayesh_saliane_hagh;
        this.afzayesh_saliane_sarmaye = afzayesh_saliane_sarmaye;
        this.mablagh_seporde_avakie = mablagh_seporde_avakie;
        this.sarmaye_darkhast_shode = sarmaye_darkhast_shode;
        this.hagh_bime_darshoro = hagh_bime_darshoro;
        this.ravesh_pardakht = ravesh_pardakht;
        this.modat_bime = modat_bime;
        this.fatherName_insure = fatherName_insure;
        this.job_insure = job_insure;
        this.date_birthday_insure = date_birthday_insure;
        this.phone_insure = phone_insure;
        this.address_insure = address_insure;
        this.gender_insure = gender_insure;
        this.codemeli_insure = codemeli_insure;
        this.state = state;
        this.codebime = codebime;
        this.payment = payment;
    }

    /**
     * Accessors appear in a different order from the fields. Each getter returns its field
     * unchanged, and each setter overwrites it, accepting null.
     */
    public String getHagh_bime_darshoro() {
        return hagh_bime_darshoro;
    }

    public void setHagh_bime_darshoro(String hagh_bime_darshoro) {
        this.hagh_bime_darshoro = hagh_bime_darshoro;
    }

    public String getInsured_id() {
        return insured_id;
    }

    public void setInsured_id(String insured_id) {
        this.insured_id = insured_id;
    }

    public String getRavesh_pardakht() {
        return ravesh_pardakht;
    }

    public void setRavesh_pardakht(String ravesh_pardakht) {
        this.ravesh_pardakht = ravesh_pardakht;
    }

    public String getModat_bime() {
        return modat_bime;
    }

    public void setModat_bime(String modat_bime) {
        this.modat_bime = modat_bime;
    }

    public String getAfzayesh_saliane_hagh() {
        return afzayesh_saliane_hagh;
    }

    public void setAfzayesh_saliane_hagh(String afzayesh_saliane_hagh) {
        this.afzayesh_saliane_hagh = afzayesh_saliane_hagh;
    }

    public String getAfzayesh_saliane_sarmaye() {
        return afzayesh_saliane_sarmaye;
    }

    public void setAfzayesh_saliane_sarmaye(String afzayesh_saliane_sarmaye) {
        this.afzayesh_saliane_sarmaye = afzayesh_saliane_sarmaye;
    }

    public String getMablagh_seporde_avakie() {
        return mablagh_seporde_avakie;
    }

    public void setMablagh_seporde_avakie(String mablagh_seporde_avakie) {
        this.mablagh_seporde_avakie = mablagh_seporde_avakie;
    }

    public String getSarmaye_darkhast_shode() {
        return sarmaye_darkhast_shode;
    }

    public void setSarmaye_darkhast_shode(String sarmaye_darkhast_shode) {
        this.sarmaye_darkhast_shode = sarmaye_darkhast_shode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName_insure() {
        return firstName_insure;
    }

    public void setFirstName_insure(String firstName_insure) {
        this.firstName_insure = firstName_insure;
    }

    public String getLastName_insure() {
        return lastName_insure;
    }

    public void setLastName_insure(String lastName_insure) {
        this.lastName_insure = lastName_insure;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDate_birthday() {
        return date_birthday;
    }

    public void setDate_birthday(String date_birthday) {
        this.date_birthday = date_birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCodemeli() {
        return codemeli;
    }

    public void setCodemeli(String codemeli) {
        this.codemeli = codemeli;
    }

    public String getType_bimeh() {
        return type_bimeh;
    }

    public void setType_bimeh(String type_bimeh) {
        this.type_bimeh = type_bimeh;
    }

    public String getFatherName_insure() {
        return fatherName_insure;
    }

    public void setFatherName_insure(String fatherName_insure) {
        this.fatherName_insure = fatherName_insure;
    }

    public String getJob_insure() {
        return job_insure;
    }

    public void setJob_insure(String job_insure) {
        this.job_insure = job_insure;
    }

    public String getDate_birthday_insure() {
        return date_birthday_insure;
    }

    public void setDate_birthday_insure(String date_birthday_insure) {
        this.date_birthday_insure = date_birthday_insure;
    }

    public String getPhone_insure() {
        return phone_insure;
    }

    public void setPhone_insure(String phone_insure) {
        this.phone_insure = phone_insure;
    }

    public String getAddress_insure() {
        return address_insure;
    }

    public void setAddress_insure(String address_insure) {
        this.address_insure = address_insure;
    }

    public String getGender_insure() {
        return gender_insure;
    }

    public void setGender_insure(String gender_insure) {
        this.gender_insure = gender_insure;
    }

    public String getCodemeli_insure() {
        return codemeli_insure;
    }

    public void setCodemeli_insure(String codemeli_insure) {
        this.codemeli_insure = codemeli_insure;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * state and codebime are free text, and no set of allowed values is enforced here.
     */
    public String getCodebime() {
        return codebime;
    }

    public void setCodebime(String codebime) {
        this.codebime = codebime;
    }

    public List<ModelPaymentEstelam> getPayment() {
        return payment;
    }

    /**
     * Replaces the stored reference outright rather than merging entries. Passing null clears it,
     * and getPayment then returns null.
     */
    public void setPayment(List<ModelPaymentEstelam> payment) {
        this.payment = payment;
    }

}
