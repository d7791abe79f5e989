/*
 * Groups nested holders for intent tags and request codes, both declared without members.
 */
package com.bm.ym.app;

public class IntentKeys {

    public static class IntentTag{
    }




    public  static class RequestCode{
    }


}
