/*
 * Holds one access entry entirely as strings, with no parsing. The id is a String and has only a
 * setter, so it cannot be read back here.
 */
package com.obladex.Model;

/**
 * An adviser entry of getAccesses: id, registration code, name and username.
 */
public class ModelgetAccess {

    private String id;
    private String code;
    private String name;
    private String username;

    public ModelgetAccess() {
    }

    public void setId(String id) {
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
}
