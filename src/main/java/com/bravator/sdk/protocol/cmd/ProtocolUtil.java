/*
 * Helpers over raw protocol buffers and logging: hasData treats a buffer as empty only when every
 * byte is zero, the state that clear restores.
 */
package com.bravator.sdk.protocol.cmd;

import android.util.Log;

import java.util.Arrays;

public final class ProtocolUtil
{
  public static void clear(byte[] paramArrayOfByte)
  {
    Arrays.fill(paramArrayOfByte, (byte)0);
  }

  public static boolean hasData(byte[] paramArrayOfByte)
  {
    for (byte b : paramArrayOfByte)
      if (b != 0)
        return true;
    return false;
  }

  public static void logException(Exception paramException)
  {
    Log.w("protocol", paramException);
  }
}
