package com.bm.ym.base.net;

/**
 * "status","msg","data":"data"
 */
public class StringResponse extends OBJResponse<String> {
}
