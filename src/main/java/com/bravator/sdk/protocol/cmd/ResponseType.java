package com.bravator.sdk.protocol.cmd;

/**
 * The kind of a request and its reply, byte 1 of both.
 */
public enum ResponseType
{
  enum_UNKNOW((byte)0), enum_AD((byte)1), enum_ACTION((byte)2);

  private final byte value;

  private ResponseType(byte paramByte)
  {
    this.value = paramByte;
  }

  public final byte getValue()
  {
    return this.value;
  }
}
