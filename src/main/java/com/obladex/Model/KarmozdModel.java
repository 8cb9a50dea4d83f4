/*
 * Carries four int values and one String as public fields. Callers may read or write them directly
 * or through the matching accessors, and neither path validates anything.
 */
package com.obladex.Model;

public class KarmozdModel {

    /**
     * As int, these hold at most 2,147,483,647. The no-argument constructor leaves them at 0 and
     * ravesh_pardakht at null.
     */
    public int id;
    public int part_id;
    public int mablagh_seporde_avakie;
    public int hagh_bime_darshoro;
    public String ravesh_pardakht;

    /**
     * Arguments are assigned in field order: id, part_id, mablagh_seporde_avakie,
     * hagh_bime_darshoro, ravesh_pardakht.
     */
    public KarmozdModel(int id, int part_id, int mablagh_seporde_avakie, int hagh_bime_darshoro, String ravesh_pardakht) {
        this.id = id;
        this.part_id = part_id;
        this.mablagh_seporde_avakie = mablagh_seporde_avakie;
        this.hagh_bime_darshoro = hagh_bime_darshoro;
        this.ravesh_pardakht = ravesh_pardakht;
    }

    /**
     * Lets values be set afterwards one by one, though nothing records which fields have been set.
     */
    public KarmozdModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPart_id() {
        return part_id;
    }

    public void setPart_id(int part_id) {
        this.part_id = part_id;
    }

    public int getMablagh_seporde_avakie() {
        return mablagh_seporde_avakie;
    }

    public void setMablagh_seporde_avakie(int mablagh_seporde_avakie) {
        this.mablagh_seporde_avakie = mablagh_seporde_avakie;
    }

    public int getHagh_bime_darshoro() {
        return hagh_bime_darshoro;
    }

    public void setHagh_bime_darshoro(int hagh_bime_darshoro) {
        this.hagh_bime_darshoro = hagh_bime_darshoro;
    }

    public String getRavesh_pardakht() {
        return ravesh_pardakht;
    }

    public void setRavesh_pardakht(String ravesh_pardakht) {
        this.ravesh_pardakht = ravesh_pardakht;
    }
}
