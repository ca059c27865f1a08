package com.quatetor.sdk.android.bll;

import com.quatetor.sdk.android.util.AmtUtil;

/**
 *
 * <p>
 * 类说明:AmtLogSwitch API 日志开关类.
 */
public class AmtLogSwitch {
  /**
   * 是否打印日志开关
   *
   * @param isPrint
   */
  public static void setLogTag(boolean isPrint) {
    // A global switch that affects every later AmtUtil.log call.
    AmtUtil.setLogTag(isPrint);
  }
}
