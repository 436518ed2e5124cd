/*
 * Runs on the protocol thread's looper. It sends any non-empty payload over the connection, then
 * acts on the message code: stop, hand an async receive to the response thread under a 3000 ms
 * timeout, block for a synchronous reply, or request a plain receive. Any exception is passed to
 * the client's error handler.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandCode;
import com.bravator.sdk.protocol.cmd.ProtocolUtil;

import java.util.Timer;

final class SendHandler extends Handler
{
  private ProtocolThread owner;

  SendHandler(ProtocolThread paramProtocolThread)
  {
    this.owner = paramProtocolThread;
  }

  public final void handleMessage(Message paramMessage)
  {
    try
    {
      byte[] payload = (byte[])paramMessage.obj;
      if ((payload != null) && (payload.length > 0) && (this.owner.connection != null))
        this.owner.connection.send(payload);
      if (paramMessage.what != CommandCode.enum_SEND_NO_RECV.getValue())
      {
        if (paramMessage.what == CommandCode.enum_SEND_ASYNC.getValue())
        {
          // The message is copied because Android recycles the original once handleMessage
          // returns.
          this.owner.pendingMessage = new Message();
          this.owner.pendingMessage.copyFrom(paramMessage);
          if (this.owner.workerHandler != null)
          {
            // Cancelling first means each send replaces the earlier timer rather than adding
            // another.
            this.owner.client.cancelTimer();
            this.owner.client.timer = new Timer();
            this.owner.client.sendCount++;
            this.owner.pendingCount++;
            this.owner.timeoutTask = new ResponseTimeoutTask(this.owner);
            this.owner.client.timer.schedule(this.owner.timeoutTask, 3000L);
            Message localMessage = this.owner.workerHandler.obtainMessage();
            localMessage.what = paramMessage.what;
            this.owner.workerHandler.sendMessage(localMessage);
          }
        }
        else if (paramMessage.what == CommandCode.enum_SEND_SYNC.getValue())
        {
          this.owner.pendingMessage = new Message();
          this.owner.pendingMessage.copyFrom(paramMessage);
          if (this.owner.workerHandler != null)
          {
            this.owner.client.cancelTimer();
            this.owner.client.timer = new Timer();
            this.owner.client.sendCount++;
            this.owner.timeoutTask = new ResponseTimeoutTask(this.owner);
            this.owner.client.timer.schedule(this.owner.timeoutTask, 3000L);
            synchronized (ProtocolClient.syncLock)
            {
              synchronized (this.owner.lock)
              {
                try
                {
                  Message localMessage = this.owner.workerHandler.obtainMessage();
                  localMessage.what = paramMessage.what;
                  this.owner.workerHandler.sendMessage(localMessage);
                  // wait for the response thread to signal a received reply
                  this.owner.lock.wait(2900L);
                }
                catch (InterruptedException localInterruptedException)
                {
                  ProtocolUtil.logException(localInterruptedException);
                }
              }
              // If nothing arrived, a thread waiting on the client's sync lock is woken so it does
              // not stay blocked.
              if (!ProtocolUtil.hasData(this.owner.receiveBuffer))
                ProtocolClient.syncLock.notify();
            }
          }
        }
        else if (paramMessage.what == CommandCode.enum_RECV.getValue())
        {
          // Unlike the send paths, a plain receive arms no timer and relies on the worker handler
          // already existing.
          this.owner.pendingCount++;
          Message localMessage = this.owner.workerHandler.obtainMessage();
          localMessage.what = paramMessage.what;
          this.owner.workerHandler.sendMessage(localMessage);
        }
      }
    }
    catch (Exception localException)
    {
      this.owner.client.handleError();
    }
  }
}
