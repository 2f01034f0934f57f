/*
 * Body for removing a gateway. It sends the family id, the host id and the app's current
 * data_version with the shared user and token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Removes a gateway from the family. */
public class DelHostHeader extends BaseHead {
    private final String family_id;
    private final String host_id;
    private final String data_version;

    public DelHostHeader(Context ct, String familyId, String hostId, String dataVersion) {
        super(ct);
        this.family_id = familyId;
        this.host_id = hostId;
        this.data_version = dataVersion;
    }
}
