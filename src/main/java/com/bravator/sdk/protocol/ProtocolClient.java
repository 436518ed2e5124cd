package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandCode;
import com.bravator.sdk.protocol.cmd.ProtocolUtil;
import com.bravator.sdk.protocol.cmd.ResponseType;
import com.bravator.sdk.protocol.message.ActionResult;
import com.bravator.sdk.protocol.message.AdPacket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Timer;

/**
 * The client side of the ad protocol. A request is byte 0 (0), byte 1 the kind, then the UTF-8
 * argument. Replies are parsed here and published through the notifier.
 */
public final class ProtocolClient
{
  public static final Object syncLock = new Object();
  int retryCount;
  volatile Boolean ready = false;
  Timer timer;
  int sendCount;
  private volatile Handler callbackHandler;
  private final ProtocolThread protocolThread;
  private final ProtocolNotifier notifier = new ProtocolNotifier();

  public ProtocolClient()
    throws IOException
  {
    this.protocolThread = new ProtocolThread(this);
    this.protocolThread.start();
  }

  public static byte[] request(ResponseType paramResponseType, String paramString)
  {
    byte[] argument = paramString.getBytes(StandardCharsets.UTF_8);
    byte[] request = new byte[2 + argument.length];
    request[1] = paramResponseType.getValue();
    System.arraycopy(argument, 0, request, 2, argument.length);
    return request;
  }

  public final ProtocolNotifier getNotifier()
  {
    return this.notifier;
  }

  final void setCallbackHandler(Handler paramHandler)
  {
    this.callbackHandler = paramHandler;
  }

  /**
   * Waits until both protocol threads run, then hands the bytes to the sending looper.
   */
  public final void send(CommandCode paramCommandCode, byte[] paramArrayOfByte)
  {
    try
    {
      while ((!this.ready) || (this.protocolThread.workerHandler == null))
        Thread.sleep(10L);
    }
    catch (InterruptedException localInterruptedException)
    {
      ProtocolUtil.logException(localInterruptedException);
      return;
    }
    this.callbackHandler.sendMessage(Message.obtain(this.callbackHandler, paramCommandCode.getValue(), paramArrayOfByte));
  }

  /**
   * Publishes the reply and returns the next request: another AD request after an AD reply with a
   * body, so that one round fetches every ad; else null.
   */
  final byte[] parseResponse(byte[] paramArrayOfByte)
  {
    this.protocolThread.resetRetry();
    cancelTimer();
    if (paramArrayOfByte[1] == ResponseType.enum_AD.getValue())
    {
      AdPacket localAdPacket = new AdPacket(paramArrayOfByte);
      this.notifier.publish(localAdPacket);
      if ((localAdPacket.isOk()) && (localAdPacket.getBody().length() > 0))
        return request(ResponseType.enum_AD, "");
    }
    else if (paramArrayOfByte[1] == ResponseType.enum_ACTION.getValue())
    {
      this.notifier.publish(new ActionResult(paramArrayOfByte));
    }
    return null;
  }

  final void cancelTimer()
  {
    if (this.timer != null)
      this.timer.cancel();
  }

  /**
   * Drops the retries and the timer and reopens the connection.
   */
  final void handleError()
  {
    this.protocolThread.resetRetry();
    cancelTimer();
    try
    {
      if (this.protocolThread.connection != null)
        this.protocolThread.connection.close();
      this.protocolThread.openConnection();
    }
    catch (IOException localIOException)
    {
      ProtocolUtil.logException(localIOException);
    }
  }
}
