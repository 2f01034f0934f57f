/*
 * Body for renaming a gateway, picked by host_id within a family. It sends the new name and the
 * app's data_version beside the shared user and token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Renames a gateway. */
public class UpdHostHeader extends BaseHead {
    private final String family_id;
    private final String host_id;
    private final String host_name;
    private final String data_version;

    public UpdHostHeader(Context ct, String familyId, String hostId, String hostName, String dataVersion) {
        super(ct);
        this.family_id = familyId;
        this.host_id = hostId;
        this.host_name = hostName;
        this.data_version = dataVersion;
    }
}
