// Stand-in for the Baidu location SDK: request settings (scan span in ms; the coord type is kept, never converted).
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan = 1000;
    private String coordType = "bd09ll";

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }
}
