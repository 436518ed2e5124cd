package com.bravator.sdk.ad;

import android.util.Log;

final class AdLogger
{
  static boolean enabled;

  static void log(String paramString1, String paramString2)
  {
    Log.d(paramString1, paramString2);
  }
}
