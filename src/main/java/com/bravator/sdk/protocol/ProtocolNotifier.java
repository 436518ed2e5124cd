package com.bravator.sdk.protocol;

import java.util.Observable;

/**
 * Publishes each parsed reply (an AdPacket or an ActionResult) to its observers.
 */
public final class ProtocolNotifier extends Observable
{
  final void publish(Object paramObject)
  {
    setChanged();
    notifyObservers(paramObject);
  }
}
