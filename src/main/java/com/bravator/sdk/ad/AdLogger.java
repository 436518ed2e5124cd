/*
 * Writes a message to the Android debug log under the given tag.
 */
package com.bravator.sdk.ad;

import android.util.Log;

final class AdLogger
{
  static boolean enabled;

  static void log(String paramTag, String paramMessage)
  {
    Log.d(paramTag, paramMessage);
  }
}
