package com.bravator.sdk.protocol.cmd;

/**
 * How a request is handled: sent with no reply, sent with the reply parsed on the reply thread,
 * sent with the sender waiting for the reply, or only received.
 */
public enum CommandCode
{
  enum_SEND_NO_RECV(1), enum_SEND_ASYNC(2), enum_SEND_SYNC(3), enum_RECV(4);

  private final int value;

  private CommandCode(int paramInt)
  {
    this.value = paramInt;
  }

  public final int getValue()
  {
    return this.value;
  }
}
