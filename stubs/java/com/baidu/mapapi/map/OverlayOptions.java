// Stand-in for the Baidu map SDK: what an overlay (polyline or marker) is drawn from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
