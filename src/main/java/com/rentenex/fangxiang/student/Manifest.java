/*
 * Holds the push-provider permission name string as a constant.
 */
package com.rentenex.fangxiang.student;

public final class Manifest {
  public static final class permission {
    public static final String YourPackageName = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.YourPackageName";
  }
}
