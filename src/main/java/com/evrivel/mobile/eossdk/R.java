package com.evrivel.mobile.eossdk;

/**
 * Wrapper class for compile-time resources.
 */
public final class R {


  public static final class color {

    public static int eos_customTabToolbarColor = 0x7f06006b;
  }


  public static final class drawable {

    public static int close_24px = 0x7f0800e6;
  }


  public static final class string {

    public static int eos_login_protocol_scheme = 0x7f1100b0;
  }


  public static final class xml {

    public static int eossdk_backup_rules = 0x7f140002;
  }
}
