/*
 * Runs on the response thread. For every message it clears the shared receive buffer, blocks on a
 * receive into it, and then acts on the message code.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandCode;
import com.bravator.sdk.protocol.cmd.ProtocolUtil;
import com.bravator.sdk.protocol.cmd.ResponseType;

final class ResponseHandler extends Handler
{
  private ResponseThread owner;

  ResponseHandler(ResponseThread paramResponseThread)
  {
    this.owner = paramResponseThread;
  }

  public final void handleMessage(Message paramMessage)
  {
    try
    {
      ProtocolUtil.clear(this.owner.owner.receiveBuffer);
      if (this.owner.owner.connection != null)
        this.owner.owner.connection.receive(this.owner.owner.receiveBuffer);
      // For async and receive codes the client parses the buffer. A non-null reply whose second
      // byte is not the unknown type is posted back to the send handler with the same code, which
      // sends it as the next request.
      if ((paramMessage.what == CommandCode.enum_SEND_ASYNC.getValue()) || (paramMessage.what == CommandCode.enum_RECV.getValue()))
      {
        byte[] nextRequest = this.owner.owner.client.parseResponse(this.owner.owner.receiveBuffer);
        if ((nextRequest != null) && (nextRequest[1] != ResponseType.enum_UNKNOW.getValue()))
        {
          Message localMessage = this.owner.owner.callbackHandler.obtainMessage();
          localMessage.obj = nextRequest;
          localMessage.what = paramMessage.what;
          this.owner.owner.callbackHandler.sendMessage(localMessage);
        }
      }
      else if (paramMessage.what == CommandCode.enum_SEND_SYNC.getValue())
      {
        // For a synchronous send this only wakes the send handler waiting on the lock; the data
        // stays in the buffer for that side to check.
        synchronized (this.owner.owner.lock)
        {
          this.owner.owner.lock.notify();
        }
      }
    }
    catch (Exception localException)
    {
      // A receive or parse failure is logged and the message is dropped, so no reply is posted.
      ProtocolUtil.logException(localException);
    }
  }
}
