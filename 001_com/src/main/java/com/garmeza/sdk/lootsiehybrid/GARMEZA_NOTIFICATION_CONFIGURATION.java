/*
 * Declares eight notification settings; toString gives back each constant's declared name
 * unchanged.
 */
package com.garmeza.sdk.lootsiehybrid;

import android.annotation.SuppressLint;

public enum GARMEZA_NOTIFICATION_CONFIGURATION {

  notify_to_disabled,

  notify_to_rewardsPage,

  notify_to_achievementsPage,

  notify_to_aboutPage,

  notify_to_TOSPage,

  notify_to_accountPage,

  notify_to_webView,

  notify_to_customPage;






  /**
   * Returns the same text as name(), for example notify_to_webView.
   */
  @Override
  @SuppressLint("DefaultLocale")
  public String toString() {
    return super.toString();

  }
}
