/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls.
 */
package com.kookong.app.data;

import java.util.ArrayList;
import java.util.List;

/** The code libraries a request returned. */
public class IrDataList {
    private final List<IrData> irDataList = new ArrayList<>();

    public List<IrData> getIrDataList() {
        return irDataList;
    }
}
