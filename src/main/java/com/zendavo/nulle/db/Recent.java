/*
 * Stores, through LitePal, how many times one device was used within a family, keyed by the
 * device's long address. LitePal maps the three private fields to table columns.
 */
package com.zendavo.nulle.db;

import org.litepal.crud.DataSupport;

/** How often a device was used, by long address. */
public class Recent extends DataSupport {
    private String family_id;
    private String long_address;
    /**
     * A use tally that this class only stores; the constructor sets it, and raising it is left to
     * the code that saves a new row.
     */
    private int count;

    public Recent() {
    }

    public Recent(String family_id, String long_address, int count) {
        this.family_id = family_id;
        this.long_address = long_address;
        this.count = count;
    }

    public String getFamily_id() {
        return family_id;
    }

    public String getLong_address() {
        return long_address;
    }

    public int getCount() {
        return count;
    }
}
