/*
 * Body for adding a gateway: the shared user and token, the family id, the gateway's name and
 * code, and the app's current data_version, all sent as strings.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Adds a gateway to the family. */
public class AddHostHeader extends BaseHead {
    private final String family_id;
    private final String host_name;
    private final String host_code;
    private final String data_version;

    public AddHostHeader(Context ct, String familyId, String hostName, String hostCode, String dataVersion) {
        super(ct);
        this.family_id = familyId;
        this.host_name = hostName;
        this.host_code = hostCode;
        this.data_version = dataVersion;
    }
}
