package com.ht.vedio;

import android.app.Activity;
import android.app.Application;

import com.ht.video.dao.Video;
import com.zendavo.nulle.activity.sightmodel.model.AirModel;
import com.zendavo.nulle.activity.sightmodel.model.Model;
import com.zendavo.nulle.packageParse.ModelDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens: the scene lists, the scene being edited and the cameras shown.
 */
public class Appdate extends Application {
    /** the scenes of every gateway (type "zig") and the air-conditioner scenes (type "air") */
    public static List<Model> AppModel = new ArrayList<>();
    /** the devices of the zigbee scene being edited */
    public static List<ModelDevice> modelDevices = new ArrayList<>();
    /** the actions of the air-conditioner scene being edited */
    public static List<AirModel> airDevices = new ArrayList<>();

    /** which screen plays the P2P cameras */
    public int Activity;
    /** the P2P cameras shown */
    public ArrayList<Video> arrayList = new ArrayList<>();
    /** the screens that show P2P cameras */
    public List<Activity> itme = new ArrayList<>();
}
