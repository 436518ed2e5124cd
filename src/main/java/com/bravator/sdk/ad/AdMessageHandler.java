/*
 * Handles message code 1 by asking the owning dispatcher's ad manager to request ads from its
 * cache directory; any other code is ignored.
 */
package com.bravator.sdk.ad;

import android.os.Handler;
import android.os.Message;

final class AdMessageHandler extends Handler
{
  private AdDispatcher owner;

  AdMessageHandler(AdDispatcher paramAdDispatcher)
  {
    this.owner = paramAdDispatcher;
  }

  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      return;
    case 1:
    }
    this.owner.adManager.requestAds(this.owner.adManager.cacheDir);
    AdManager.logInfo("get new message");
  }
}
