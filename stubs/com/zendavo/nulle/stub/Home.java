/*
 * Part of the stand-ins under stubs/: the demo home that the stand-in cloud and the stand-in
 * gateway both start from. Not app code.
 */
package com.zendavo.nulle.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The demo family: its floors, rooms, gateways (hosts) and devices. */
public final class Home {
    public static final String FAMILY_ID = "1001";
    /** gateway codes are 24 characters */
    public static final String HOST1 = "ZD0000000000000000000001";
    public static final String HOST2 = "ZD0000000000000000000002";

    /** {floor_id, floor_name} */
    public static final List<String[]> FLOORS = Arrays.<String[]>asList(
            new String[]{"1", "一楼"});
    /** {floor_id, room_id, room_name, room_ico} */
    public static final List<String[]> ROOMS = Arrays.asList(
            new String[]{"1", "11", "客厅", "1"},
            new String[]{"1", "12", "卧室", "2"});
    /** {host_code, host_name, host_type} */
    public static final List<String[]> HOSTS = Arrays.asList(
            new String[]{HOST1, "网关1", "1"},
            new String[]{HOST2, "网关2", "1"});

    /** One device row as the cloud keeps it; a multi-channel switch has one row per channel ("_k"). */
    public static final class Dev {
        public final String hostCode, nickname, deviceType, smallType, shortAddress, longAddress,
                deviceId, roomId, cameraPwd;

        public Dev(String hostCode, String nickname, String deviceType, String smallType, String shortAddress,
                   String longAddress, String deviceId, String roomId, String cameraPwd) {
            this.hostCode = hostCode;
            this.nickname = nickname;
            this.deviceType = deviceType;
            this.smallType = smallType;
            this.shortAddress = shortAddress;
            this.longAddress = longAddress;
            this.deviceId = deviceId;
            this.roomId = roomId;
            this.cameraPwd = cameraPwd;
        }

        /** the long address without a channel suffix */
        public String baseAddress() {
            int i = longAddress.indexOf('_');
            return i < 0 ? longAddress : longAddress.substring(0, i);
        }
    }

    /** A new copy of the demo devices, for one stand-in's own state. */
    public static List<Dev> devices() {
        return new ArrayList<>(Arrays.asList(
                new Dev(HOST1, "客厅灯1", "259", "2", "4097", "0:21:141:0:0:0:0:1_0", "201", "11", ""),
                new Dev(HOST1, "客厅灯2", "259", "2", "4097", "0:21:141:0:0:0:0:1_1", "202", "11", ""),
                new Dev(HOST1, "调光灯", "260", "1", "4098", "0:21:141:0:0:0:0:2", "203", "11", ""),
                new Dev(HOST1, "窗帘", "512", "1", "4099", "0:21:141:0:0:0:0:3", "204", "11", ""),
                new Dev(HOST1, "推窗器", "514", "1", "4100", "0:21:141:0:0:0:0:4", "205", "11", ""),
                new Dev(HOST1, "插座", "781", "1", "4101", "0:21:141:0:0:0:0:5", "206", "11", ""),
                new Dev(HOST1, "场景开关", "266", "1", "4102", "0:21:141:0:0:0:0:6", "207", "11", ""),
                new Dev(HOST1, "门锁", "10", "1", "4103", "0:21:141:0:0:0:0:7", "208", "11", ""),
                new Dev(HOST1, "红外遥控", "2561", "1", "4104", "0:21:141:0:0:0:0:8", "209", "11", ""),
                new Dev(HOST1, "乐橙摄像头", "4", "1", "0", "LC0000000001", "210", "11", ""),
                new Dev(HOST1, "萤石摄像头", "5", "1", "0", "EZ0000000001", "211", "11", "ABCDEF"),
                new Dev(HOST1, "网络摄像头", "6", "1", "0", "VSTC000001ABCDE", "212", "11", "888888"),
                new Dev(HOST2, "卧室灯", "259", "1", "8193", "0:21:141:0:0:0:1:1_0", "213", "12", ""),
                // security sensors and an RF remote (short address = its icon, long address = its slot)
                new Dev(HOST1, "温湿度", "776", "1", "4106", "0:21:141:0:0:0:0:10", "214", "12", ""),
                new Dev(HOST1, "人体感应", "777", "1", "4107", "0:21:141:0:0:0:0:11", "215", "12", ""),
                new Dev(HOST1, "门磁", "778", "1", "4108", "0:21:141:0:0:0:0:12", "216", "12", ""),
                new Dev(HOST1, "情景面板", "264", "2", "4109", "0:21:141:0:0:0:0:13_0", "217", "12", ""),
                new Dev(HOST1, "空气盒子", "5000", "1", "0", "AIR000000001", "218", "12", ""),
                new Dev(HOST1, "大门遥控", "171", "1", "1", "2", "219", "12", "")));
    }

    private Home() {
    }
}
