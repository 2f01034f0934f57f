/*
 * Holds one action of an air-conditioner scene as a set of strings, with no setters. To change an
 * action, code builds a new instance, as the air scene editor does when a row's switch flips. The
 * getters feed AddAirModelHead.ActionBean on save, and id is the one value that is not sent there.
 */
package com.zendavo.nulle.activity.sightmodel.model;

/**
 * One action of an air-conditioner scene: which remote (telecontrollerId) on which infrared hub
 * (hiId) is set to which state, with the IR code package and its carrier frequency.
 */
public class AirModel {
    /**
     * Carried through copies but not sent in an ActionBean.
     */
    private String id;
    private String telecontrollerId;
    /**
     * Compared with Device.getLong_address() to tell whether a hub already has an action.
     */
    private String hiId;
    private String deviceType;
    private String viceType;
    /**
     * The editor treats "0" as off and any other value as on, and writes "1" or "0".
     */
    private String state;
    private String executeTime;
    private String codePackage;
    /**
     * New hub rows start at "38000".
     */
    private String frequency;
    private String deviceName;

    public AirModel(String id, String telecontrollerId, String hiId, String deviceType, String viceType, String state,
                    String executeTime, String codePackage, String frequency, String deviceName) {
        this.id = id;
        this.telecontrollerId = telecontrollerId;
        this.hiId = hiId;
        this.deviceType = deviceType;
        this.viceType = viceType;
        this.state = state;
        this.executeTime = executeTime;
        this.codePackage = codePackage;
        this.frequency = frequency;
        this.deviceName = deviceName;
    }

    public String getId() {
        return id;
    }

    public String getTelecontrollerId() {
        return telecontrollerId;
    }

    public String getHiId() {
        return hiId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getViceType() {
        return viceType;
    }

    public String getState() {
        return state;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public String getCodePackage() {
        return codePackage;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
