/*
 * Stores one floor of the family as a LitePal row. The room picker joins floor_id with each room's
 * floor_id to prefix the room's name.
 */
package com.zendavo.nulle.db;

import org.litepal.crud.DataSupport;

/** A floor of the family. */
public class Floor extends DataSupport {
    private String family_id;
    private String floor_id;
    private String floor_name;

    /**
     * Used by LitePal when loading rows.
     */
    public Floor() {
    }

    public Floor(String family_id, String floor_id, String floor_name) {
        this.family_id = family_id;
        this.floor_id = floor_id;
        this.floor_name = floor_name;
    }

    public String getFamily_id() {
        return family_id;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public String getFloor_name() {
        return floor_name;
    }
}
