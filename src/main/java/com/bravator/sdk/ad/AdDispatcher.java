package com.bravator.sdk.ad;

import java.util.TimerTask;

/**
 * Scheduled by the AdManager. When ads are due it asks its handler, on the thread that made the
 * AdManager, to request them.
 */
final class AdDispatcher extends TimerTask
{
  AdManager adManager;
  private final AdMessageHandler handler;

  AdDispatcher(AdManager paramAdManager)
  {
    this.adManager = paramAdManager;
    this.handler = new AdMessageHandler(this);
  }

  public final void run()
  {
    this.handler.sendEmptyMessage(1);
  }
}
