package com.bravator.sdk.protocol.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An AD reply: byte 0 the status (0 is ok), byte 1 the kind, a 2-byte body length, the JSON body,
 * then each image as a 4-byte length and its bytes, a zero length ending them. It is read at once,
 * as the receive buffer is reused for the next reply.
 */
public final class AdPacket
{
  private final boolean ok;
  private final String body;
  private final List<byte[]> images = new ArrayList<byte[]>();

  public AdPacket(byte[] paramArrayOfByte)
  {
    ByteBuffer localByteBuffer = ByteBuffer.wrap(paramArrayOfByte);
    this.ok = localByteBuffer.get() == 0;
    localByteBuffer.get();
    byte[] bodyBytes = new byte[localByteBuffer.getShort() & 0xFFFF];
    localByteBuffer.get(bodyBytes);
    this.body = new String(bodyBytes, StandardCharsets.UTF_8);
    for (int i = localByteBuffer.getInt(); i > 0; i = localByteBuffer.getInt())
    {
      byte[] localImage = new byte[i];
      localByteBuffer.get(localImage);
      this.images.add(localImage);
    }
  }

  public final boolean isOk()
  {
    return this.ok;
  }

  public final String getBody()
  {
    return this.body;
  }

  public final List<byte[]> getImages(String paramString)
  {
    return this.images;
  }

  public final List<byte[]> getImageData(String paramString)
  {
    return this.images;
  }
}
