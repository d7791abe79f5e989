// Stand-in for the Baidu map SDK: gesture switches (the stand-in map has no tilt, so this only keeps the flag).
package com.baidu.mapapi.map;

public class UiSettings {
    boolean overlookingGesturesEnabled = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
