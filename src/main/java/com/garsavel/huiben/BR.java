package com.garsavel.huiben;

public class BR {
  /**
   * Holds only the _all id, with value 0.
   */
  public static final int _all = 0;
}
