/*
 * Holds one app-wide integer constant, SHUXIN_TIME, set to 50.
 */
package com.bm.ym.app;

public final class Constant {
	public static final int SHUXIN_TIME = 50;
}
