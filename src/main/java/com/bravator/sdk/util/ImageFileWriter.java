/*
 * Copies a stream into the file at the given path in 8192-byte chunks and closes the file even
 * when copying fails; the input stream stays open for the caller.
 */
package com.bravator.sdk.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageFileWriter
{
  public static void write(InputStream paramInputStream, String paramString)
    throws IOException
  {
    OutputStream localOutputStream = new FileOutputStream(paramString);
    try
    {
      byte[] buffer = new byte[8192];
      int i;
      while ((i = paramInputStream.read(buffer)) > 0)
        localOutputStream.write(buffer, 0, i);
    }
    finally
    {
      localOutputStream.close();
    }
  }
}
