package com.bravator.sdk.protocol;

import android.os.Message;

import com.bravator.sdk.protocol.cmd.ProtocolUtil;

import java.util.TimerTask;

/**
 * Runs 3000 ms after a send. A reply that has not come by then makes it resend the kept request,
 * up to MAX_RETRY times; after that the client's error handling reopens the connection.
 */
final class ResponseTimeoutTask extends TimerTask
{
  static final int MAX_RETRY = 2;
  private ProtocolThread owner;

  ResponseTimeoutTask(ProtocolThread paramProtocolThread)
  {
    this.owner = paramProtocolThread;
  }

  public final void run()
  {
    // A reply in the buffer (a sync reply, which is not parsed) came in time.
    if (ProtocolUtil.hasData(this.owner.receiveBuffer))
      return;
    ProtocolClient localProtocolClient = this.owner.client;
    if (localProtocolClient.retryCount >= MAX_RETRY)
    {
      localProtocolClient.handleError();
      return;
    }
    localProtocolClient.retryCount++;
    Message localMessage = this.owner.callbackHandler.obtainMessage();
    localMessage.copyFrom(this.owner.pendingMessage);
    this.owner.callbackHandler.sendMessage(localMessage);
  }
}
