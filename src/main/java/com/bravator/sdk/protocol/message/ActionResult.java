package com.bravator.sdk.protocol.message;

/**
 * An ACTION reply: status byte 0 means the server took the action.
 */
public final class ActionResult
{
  private final boolean success;

  public ActionResult(byte[] paramArrayOfByte)
  {
    this.success = paramArrayOfByte[0] == 0;
  }

  public final boolean isSuccess()
  {
    return this.success;
  }
}
