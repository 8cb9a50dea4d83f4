/*
 * Mutable holder for one adviser record, filled field by field through the setters. Each field
 * keeps its default, 0 or null, until its setter runs.
 */
package com.obladex.Model;

/**
 * An adviser under a supervisor (getAccessesSuperviser).
 */
public class ModelMoshaver {

    /**
     * A numeric id, unlike the String id of ModelgetAccess.
     */
    private int id;
    private String code;
    private String name;
    private String username;
    private String password;
    /**
     * leave and sup_id have setters only, and this class exposes no way to read them back.
     */
    private int leave;
    private int sup_id;

    public ModelMoshaver() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public void setSup_id(int sup_id) {
        this.sup_id = sup_id;
    }
}
