/*
 * Holds one entry of nine private String values, each with a getter and setter and no other
 * behaviour. Values are stored and returned exactly as given, with no parsing or validation.
 */
package com.obladex.Model;

public class Item {

    private String uName;
    private String ufamily;
    private String ushsh;
    private String ucodemelli;
    private String upedar;
    private String utarikhtavalod;
    private String unesbat;
    private String udarsad;
    private String uhayat;

    /**
     * Arguments map to fields in declaration order and are all String, so swapping two of them
     * still compiles without warning.
     */
    public Item(String uName, String ufamily, String ushsh, String ucodemelli, String upedar, String utarikhtavalod, String unesbat, String udarsad, String uhayat) {
        this.uName = uName;
        this.ufamily = ufamily;
        this.ushsh = ushsh;
        this.ucodemelli = ucodemelli;
        this.upedar = upedar;
        this.utarikhtavalod = utarikhtavalod;
        this.unesbat = unesbat;
        this.udarsad = udarsad;
        this.uhayat = uhayat;
    }

    /**
     * Leaves every field null, so a caller using this form must fill values through the setters
     * before reading them.
     */
    public Item() {
    }

    /**
     * This pair keeps a lowercase u (getuName, setuName) while the rest capitalize it, so any code
     * that finds accessors by name must use these exact spellings.
     */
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

    public void setUcodemelli(String ucodemelli) {
        this.ucodemelli = ucodemelli;
    }

    public String getUpedar() {
        return upedar;
    }

    public void setUpedar(String upedar) {
        this.upedar = upedar;
    }

    public String getUtarikhtavalod() {
        return utarikhtavalod;
    }

    public void setUtarikhtavalod(String utarikhtavalod) {
        this.utarikhtavalod = utarikhtavalod;
    }

    public String getUnesbat() {
        return unesbat;
    }

    public void setUnesbat(String unesbat) {
        this.unesbat = unesbat;
    }

    public String getUdarsad() {
        return udarsad;
    }

    public void setUdarsad(String udarsad) {
        this.udarsad = udarsad;
    }

    public String getUhayat() {
        return uhayat;
    }

    public void setUhayat(String uhayat) {
        this.uhayat = uhayat;
    }
}
