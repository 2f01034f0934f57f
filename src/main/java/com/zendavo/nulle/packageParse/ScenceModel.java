package com.zendavo.nulle.packageParse;

import java.util.ArrayList;
import java.util.List;

/**
 * A zigbee scene as its gateway keeps it: index (slot 0-31 on the gateway), icon, name, when it
 * runs by itself (week: bit 0 Monday ... bit 6 Sunday, 0 = never; hour, minutes) and its devices.
 */
public class ScenceModel {
    private String index;
    private String icon;
    private String name;
    private String week;
    private String hour;
    private String minutes;
    private List<ModelDevice> list = new ArrayList<>();

    public ScenceModel(String index, String icon, String name, String week, String hour, String minutes,
                       List<ModelDevice> list) {
        this.index = index;
        this.icon = icon;
        this.name = name;
        this.week = week;
        this.hour = hour;
        this.minutes = minutes;
        this.list = list;
    }

    public String getIndex() {
        return index;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getWeek() {
        return week;
    }

    public String getHour() {
        return hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public List<ModelDevice> getList() {
        return list;
    }
}
