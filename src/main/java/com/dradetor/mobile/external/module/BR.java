/*
 * Bindable ids compared in setVariable: 0 is _all, 1 is data.
 */
package com.dradetor.mobile.external.module;

public class BR {
  public static final int _all;

  public static final int data;

  static {
    _all = 0;
    data = 1;
  }
}
