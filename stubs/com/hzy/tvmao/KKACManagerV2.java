/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls. It keeps the air conditioner's state and computes the IR pattern that
 * state is sent with.
 */
package com.hzy.tvmao;

import com.hzy.tvmao.ir.ac.ACStateV2;
import com.kookong.app.data.IrData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The state of one air conditioner: power (0 on, 1 off), mode (0 cool, 1 heat, 2 auto, 3 fan,
 * 4 dry), temperature 16-30, wind speed (0 auto, 1-3), up-down wind direction (0 swing, 1 fixed).
 * The temperature is not set in auto and fan, the speed not in dry.
 */
public class KKACManagerV2 {
    private static final int MIN_TEMP = 16;
    private static final int MAX_TEMP = 30;
    private boolean empty = true;
    private int rid;
    private ACStateV2.UDWindDirectType udType = ACStateV2.UDWindDirectType.UDDIRECT_FULL;
    private int power = 1;
    private int mode;
    private int temp = 26;
    private int speed;
    private int udDirect;

    /** Takes the remote's library and starts from its default state (off, cool, 26, auto wind). */
    public void initIRData(int rid, HashMap<Integer, String> exts, ArrayList<IrData.IrKey> keys) {
        this.rid = rid;
        if (exts != null && exts.get(1) != null) {
            udType = ACStateV2.UDWindDirectType.valueOf(exts.get(1));
        }
        power = 1;
        mode = 0;
        temp = 26;
        speed = 0;
        udDirect = 0;
        empty = false;
    }

    /** Restores a state that getACStateV2InString gave; an empty or unreadable text changes nothing. */
    public void setACStateV2FromString(String state) {
        if (empty || state == null || state.isEmpty()) {
            return;
        }
        String[] s = state.split(",");
        if (s.length != 5) {
            return;
        }
        try {
            int[] v = new int[5];
            for (int i = 0; i < 5; i++) {
                v[i] = Integer.parseInt(s[i]);
            }
            power = v[0];
            mode = v[1];
            temp = v[2];
            speed = v[3];
            udDirect = v[4];
        } catch (NumberFormatException ignored) {
        }
    }

    /** "power,mode,temp,speed,direction", or "" before a library was loaded. */
    public String getACStateV2InString() {
        return empty ? "" : power + "," + mode + "," + temp + "," + speed + "," + udDirect;
    }

    public boolean stateIsEmpty() {
        return empty;
    }

    public int getPowerState() {
        return power;
    }

    public void changePowerState() {
        power = power == 1 ? 0 : 1;
    }

    public int getCurModelType() {
        return mode;
    }

    public void changeACTargetModel(int target) {
        if (target >= 0 && target <= 4) {
            mode = target;
        }
    }

    /** The next mode: cool, heat, auto, fan, dry, cool... */
    public void changeACModel() {
        mode = (mode + 1) % 5;
    }

    public boolean isTempCanControl() {
        return mode != 2 && mode != 3;
    }

    public int getCurTemp() {
        return temp;
    }

    public void increaseTmp() {
        if (isTempCanControl() && temp < MAX_TEMP) {
            temp++;
        }
    }

    public void decreaseTmp() {
        if (isTempCanControl() && temp > MIN_TEMP) {
            temp--;
        }
    }

    public boolean isWindSpeedCanControl() {
        return mode != 4;
    }

    public int getCurWindSpeed() {
        return speed;
    }

    /** auto, low, middle, high, auto... */
    public void changeWindSpeed() {
        if (isWindSpeedCanControl()) {
            speed = (speed + 1) % 4;
        }
    }

    public ACStateV2.UDWindDirectType getCurUDDirectType() {
        return udType;
    }

    public int getCurUDDirect() {
        return udDirect;
    }

    /** The swing key toggles swing and fixed, on a remote that has both. */
    public void changeUDWindDirect(ACStateV2.UDWindDirectKey key) {
        if (udType == ACStateV2.UDWindDirectType.UDDIRECT_FULL && key == ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING) {
            udDirect = udDirect == 0 ? 1 : 0;
        }
    }

    /**
     * The IR pattern of the whole state (microseconds, mark and space in turn): a 9000/4500
     * leader, then the bytes rid low, rid high, power, mode, temperature, speed + direction * 4
     * and their sum, each bit least significant first as 560/560 (0) or 560/1690 (1), and a
     * closing 560 mark.
     */
    public int[] getACIRPatternIntArray() {
        if (empty) {
            return new int[0];
        }
        int[] bytes = {rid & 0xff, (rid >> 8) & 0xff, power, mode, temp, speed + udDirect * 4, 0};
        for (int i = 0; i < 6; i++) {
            bytes[6] += bytes[i];
        }
        List<Integer> pattern = new ArrayList<>();
        pattern.add(9000);
        pattern.add(4500);
        for (int b : bytes) {
            for (int bit = 0; bit < 8; bit++) {
                pattern.add(560);
                pattern.add(((b >> bit) & 1) == 1 ? 1690 : 560);
            }
        }
        pattern.add(560);
        int[] out = new int[pattern.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = pattern.get(i);
        }
        return out;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
