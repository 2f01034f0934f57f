/*
 * Stores, through LitePal, one room placed under a family and a floor, with its display name and
 * icon. A room is built whole through the five-argument constructor and then only read back
 * through getters, since the class has no setters.
 */
package com.zendavo.nulle.db;

import org.litepal.crud.DataSupport;

/** A room of the family. */
public class Room extends DataSupport {
    private String family_id;
    private String floor_id;
    private String room_id;
    private String room_name;
    private String room_ico;

    /**
     * LitePal needs this empty constructor to rebuild a Room from a row it reads from the
     * database.
     */
    public Room() {
    }

    public Room(String family_id, String floor_id, String room_id, String room_name, String room_ico) {
        this.family_id = family_id;
        this.floor_id = floor_id;
        this.room_id = room_id;
        this.room_name = room_name;
        this.room_ico = room_ico;
    }

    public String getFamily_id() {
        return family_id;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_ico() {
        return room_ico;
    }
}
