/*
 * Owns the UDP connection to a fixed host and port, plus the state that the send and response
 * handlers share: the receive buffer, the pending counters, the timeout task and a lock object.
 * The constructor opens the connection and starts the response thread. run then installs a send
 * handler on this thread's looper, hands it to the client and marks the client ready.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravator.sdk.protocol.transport.Connection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.TimerTask;

public final class ProtocolThread extends Thread
{
  private static final byte[] keyA;
  private static final byte[] keyB;
  private static final byte[] keyC;
  Handler callbackHandler;
  Connection connection;
  ProtocolClient client;
  boolean connected;
  int pendingCount;
  Message pendingMessage;
  /**
   * 65535 bytes is at least the size of any single UDP datagram, so one receive fits in this
   * buffer.
   */
  byte[] receiveBuffer = new byte[65535];
  TimerTask timeoutTask;
  /**
   * A zero-length array used only as a monitor for the synchronous-send wait and notify.
   */
  byte[] lock = new byte[0];
  Handler workerHandler;

  static
  {
    keyC = new byte[] { -46, 21, 63, -77 };
    keyB = new byte[] { 59, 41, 39, 93 };
    keyA = new byte[] { -64, -88, 1, -125 };
  }

  public ProtocolThread(ProtocolClient paramProtocolClient)
    throws IOException
  {
    this.client = paramProtocolClient;
    this.connected = false;
    this.pendingCount = 0;
    openConnection();
    new ResponseThread(this).start();
  }

  final void openConnection()
    throws IOException
  {
    this.connection = ConnectionFactory.create("udp", InetAddress.getByName("adwaken.cn"), 23925);
  }

  public final void resetRetry()
  {
    this.client.retryCount = 0;
  }

  public final void run()
  {
    Looper.prepare();
    this.callbackHandler = new SendHandler(this);
    this.client.setCallbackHandler(this.callbackHandler);
    // The ready flag is set only after the handler has been given to the client, so once the flag
    // is true the client has a usable handler.
    synchronized (this.client.ready)
    {
      this.client.ready = true;
    }
    Looper.loop();
  }
}
