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
      byte[] arrayOfByte = new byte[8192];
      int i;
      while ((i = paramInputStream.read(arrayOfByte)) > 0)
        localOutputStream.write(arrayOfByte, 0, i);
    }
    finally
    {
      localOutputStream.close();
    }
  }
}
