/*
 * Groups three public strings, written directly; each starts null.
 */
package com.obladex.Model;

public class StructEtelayie {
    public String AxURL;
    public String matn;
    public String titr;

    public StructEtelayie(){

    }
}
