/*
 * Carries one list entry as mutable fields with no validation or derived values: each getter
 * returns whatever was last stored, and an unset string reads as null while an unset int reads as
 * 0. The fifteen-argument constructor fills the core strings, confirmed and payment_deny. The
 * lvl_* fields, created_at, showdescriptions, companybime and pricebime can only be filled
 * afterwards through their setters. Because payment_deny and registrant are public, they can also
 * be written directly, bypassing the setters.
 */
package com.obladex.Model;

public class ListModel {

    private String id, uName, ufamily, ushsh, ucodemelli, insurance_code, upedar, sepordeavalie, haghebime, nahvepardakht, type, file_attach;
    private int confirmed;
    /**
     * Static, so a single value starting at 0 is shared by all instances rather than kept per
     * entry.
     */
    private static int lastContactId = 0;
    /**
     * Public, so it is reachable both directly and through getPayment_deny/setPayment_deny; both
     * paths touch this same field.
     */
    public String payment_deny;
    private String lvl_state;
    private String lvl_state_id;
    private String lvl_id;
    private String lvl_title;
    private String created_at;
    /**
     * An int here, while ModelPaymentEstelam keeps its showdescriptions as a String; neither
     * constructor sets it, so it stays 0 until setShowdescriptions is called.
     */
    private int showdescriptions;
    private String companybime;
    private String pricebime;
    public String registrant;


    /**
     * Arguments are positional and their order differs from the field declarations: registrant
     * comes second, right after id. For example new ListModel("7", "r", "n", ...) stores "r" in
     * registrant and "n" in uName. A caller that follows field order instead would shift every
     * value by one slot without a compile error, since the neighbouring parameters are all String.
     */
    public ListModel(String id, String registrant, String uName, String ufamily, String ushsh,
                     String ucodemelli, String insurance_code, String upedar,
                     String sepordeavalie, String haghebime, String nahvepardakht,
                     String type, String file_attach, int confirmed, String payment_deny) {
        this.id = id;
        this.uName = uName;
        this.ufamily = ufamily;
        this.ushsh = ushsh;
        this.ucodemelli = ucodemelli;
        this.insurance_code = insurance_code;
        this.upedar = upedar;
        this.sepordeavalie = sepordeavalie;
        this.haghebime = haghebime;
        this.nahvepardakht = nahvepardakht;
        this.type = type;
        this.file_attach = file_attach;
        // Stored as given; the int is not range-checked.
        this.confirmed = confirmed;
        this.payment_deny = payment_deny;
        this.registrant = registrant;
    }

    public String getPricebime() {
        return pricebime;
    }
    public String getRegistrant() {
        return registrant;
    }

    public void setPricebime(String pricebime) {
        this.pricebime = pricebime;
    }

    public String getCompanybime() {
        return companybime;
    }

    public void setCompanybime(String companybime) {
        this.companybime = companybime;
    }

    public int getShowdescriptions() {
        return showdescriptions;
    }

    public void setShowdescriptions(int showdescriptions) {
        this.showdescriptions = showdescriptions;

    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getLvl_state() {
        return lvl_state;
    }

    public void setLvl_state(String lvl_state) {
        this.lvl_state = lvl_state;
    }

    public String getLvl_state_id() {
        return lvl_state_id;
    }

    public void setLvl_state_id(String lvl_state_id) {
        this.lvl_state_id = lvl_state_id;
    }
    /**
     * Writes the same field that is public at its declaration; calling this or assigning directly
     * has the same effect.
     */
    public void setRegistrant(String registrant) {
        this.registrant = registrant;
    }
    public String getLvl_id() {
        return lvl_id;
    }

    public void setLvl_id(String lvl_id) {
        this.lvl_id = lvl_id;
    }

    public String getLvl_title() {
        return lvl_title;
    }

    public void setLvl_title(String lvl_title) {
        this.lvl_title = lvl_title;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getFile_attach() {
        return file_attach;
    }

    public void setFile_attach(String file_attach) {
        this.file_attach = file_attach;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Leaves every String field null and both int fields 0; callers fill what they need through
     * setters.
     */
    public ListModel() {

    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getUfamily() {
        return ufamily;
    }

    public void setUfamily(String ufamily) {
        this.ufamily = ufamily;
    }

    public String getUshsh() {
        return ushsh;
    }

    public void setUshsh(String ushsh) {
        this.ushsh = ushsh;
    }

    public String getUcodemelli() {
        return ucodemelli;
    }

    public String getInsurance_code() {
        return insurance_code;
    }

    public void setUcodemelli(String ucodemelli) {
        this.ucodemelli = ucodemelli;
    }

    public void setInsurance_code(String insurance_code) {
        this.insurance_code = insurance_code;
    }

    public String getUpedar() {
        return upedar;
    }

    public void setUpedar(String upedar) {
        this.upedar = upedar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSepordeavalie() {
        return sepordeavalie;
    }

    public void setSepordeavalie(String sepordeavalie) {
        this.sepordeavalie = sepordeavalie;
    }

    public String getHaghebime() {
        return haghebime;
    }

    public void setHaghebime(String haghebime) {
        this.haghebime = haghebime;
    }

    public String getNahvepardakht() {
        return nahvepardakht;
    }

    public void setNahvepardakht(String nahvepardakht) {
        this.nahvepardakht = nahvepardakht;
    }

    public String getPayment_deny() {
        return payment_deny;
    }

    public void setPayment_deny(String payment_deny) {
        this.payment_deny = payment_deny;
    }
}
