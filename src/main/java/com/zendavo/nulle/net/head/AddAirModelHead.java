/*
 * Request body for saving an air-conditioner scene. It holds the BaseHead identity plus the
 * scene's name, icon, time and week days, all as strings, and a list of actions. ActionBean
 * carries the same nine keys as GetAirModelInfoEntity's action rows, so a scene read back can be
 * copied field by field into a save request.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

import java.util.List;

/** Saves an air-conditioner scene: a new one when position is empty, else the one at position. */
public class AddAirModelHead extends BaseHead {
    /**
     * Each field name is its JSON key, so renaming a field changes what the server receives.
     */
    private final String position;
    private final String smName;
    private final String smIco;
    private final String smTime;
    private final String smWeek;
    /**
     * Gson writes this as a JSON array of ActionBean objects. A null list is omitted, because Gson
     * skips null fields by default.
     */
    private final List<ActionBean> action;

    /**
     * BaseHead reads the user code and token when the head is constructed. Build it after sign-in
     * or a token refresh, not ahead of time.
     */
    public AddAirModelHead(Context ct, String position, String smName, String smIco, String smTime, String smWeek,
                           List<ActionBean> action) {
        super(ct);
        this.position = position;
        this.smName = smName;
        this.smIco = smIco;
        this.smTime = smTime;
        this.smWeek = smWeek;
        this.action = action;
    }

    /** One action of the scene, as getAirModelInfo gives it back. */
    public static class ActionBean {
        /**
         * These keys match GetAirModelInfoEntity.DataBean.ActionBean one for one.
         */
        private final String smaTelecontrollerId;
        private final String smaHiId;
        private final String smaDeviceType;
        private final String smaViceType;
        private final String smaState;
        private final String smaExecuteTime;
        private final String smaCodePackage;
        private final String smaFrequency;
        private final String smaDeviceName;

        public ActionBean(String smaTelecontrollerId, String smaHiId, String smaDeviceType, String smaViceType,
                          String smaState, String smaExecuteTime, String smaCodePackage, String smaFrequency,
                          String smaDeviceName) {
            this.smaTelecontrollerId = smaTelecontrollerId;
            this.smaHiId = smaHiId;
            this.smaDeviceType = smaDeviceType;
            this.smaViceType = smaViceType;
            this.smaState = smaState;
            this.smaExecuteTime = smaExecuteTime;
            this.smaCodePackage = smaCodePackage;
            this.smaFrequency = smaFrequency;
            this.smaDeviceName = smaDeviceName;
        }
    }
}
