/*
 * Gives the protocol thread a looper-backed worker: when run starts, the response handler is
 * published as the owner's worker handler.
 */
package com.bravator.sdk.protocol;

import android.os.Looper;

public final class ResponseThread extends Thread
{
  ProtocolThread owner;

  public ResponseThread(ProtocolThread paramProtocolThread)
  {
    this.owner = paramProtocolThread;
  }

  public final void run()
  {
    Looper.prepare();
    this.owner.workerHandler = new ResponseHandler(this);
    Looper.loop();
  }
}
