/*
 * Root type for the data beans, making each of them Serializable.
 */
package com.bm.ym.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public static final long serialVersionUID = 5464938554438021404L;
}
