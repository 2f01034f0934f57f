/*
 * Stores one gateway of the family as a LitePal row, with no setters. host_code is the value that
 * devices' host_code and scenes' hostId refer to. host_name labels the gateway's row in the
 * scene-kind picker.
 */
package com.zendavo.nulle.db;

import org.litepal.crud.DataSupport;

/** A gateway of the family. */
public class Host extends DataSupport {
    private String family_id;
    private String host_code;
    private String host_name;
    private String host_type;

    /**
     * Used by LitePal when loading rows.
     */
    public Host() {
    }

    public Host(String family_id, String host_code, String host_name, String host_type) {
        this.family_id = family_id;
        this.host_code = host_code;
        this.host_name = host_name;
        this.host_type = host_type;
    }

    public String getFamily_id() {
        return family_id;
    }

    public String getHost_code() {
        return host_code;
    }

    public String getHost_name() {
        return host_name;
    }

    public String getHost_type() {
        return host_type;
    }
}
