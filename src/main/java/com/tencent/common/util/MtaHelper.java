/*
 * Reports custom key-value events to the statistics service; every overload funnels into the one
 * taking an explicit uin, which adds that uin and the shared common properties to the event before
 * sending it. Failures are printed, not thrown.
 */
package com.tencent.common.util;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.MainApplication;
import com.tencent.stat.StatService;

import java.util.Iterator;
import java.util.Properties;

/**
 * Mta帮助类
 */

public class MtaHelper {

  private static String uin;

  public static boolean debugEnabled = false;

  private static Properties commonProperties;

  private static void addCommonProperties(Properties properties) {
    if (commonProperties != null) {
      Iterator iterator = commonProperties.keySet().iterator();
      while (iterator.hasNext()) {
        Object key = iterator.next();
        if (key instanceof String) {
          properties.setProperty((String) key, commonProperties.getProperty((String) key));
        }
      }
    }
  }

  /**
   * 上报Mta事件
   *
   * @param event 事件名称
   * @param properties 事件的自定义参数
   */
  public static void traceEvent(String event, Properties properties) {
    traceEvent(event, properties, true);
  }

  public static void traceEvent(String event, boolean withUin) {
    traceEvent(event, null, withUin);
  }

  public static void traceEvent(String event, Properties properties, boolean withUin) {
    traceEvent(event, properties, withUin ? uin : null);
  }

  public static void traceEvent(String event, Properties properties, String addedUin) {
    try {
      if (properties == null) {
        properties = new Properties();
      }
      // A non-empty uin is written into the caller's own Properties object, which is changed in
      // place.
      if (!TextUtils.isEmpty(addedUin))
        properties.setProperty("uin", addedUin);
      // Common values are copied after the uin, so a common key named uin, or any key the caller
      // set, is overwritten; non-String keys are skipped.
      addCommonProperties(properties);
      if (debugEnabled) {
        TLog.d("MtaHelper", "traceEvent eventId:" + event + " " + properties);
      }
      StatService.trackCustomKVEvent(MainApplication.getAppContext(), event, properties);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
