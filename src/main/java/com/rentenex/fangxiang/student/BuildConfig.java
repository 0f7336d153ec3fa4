package com.rentenex.fangxiang.student;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rentenex.fangxiang.student";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "3.0.4";
}
