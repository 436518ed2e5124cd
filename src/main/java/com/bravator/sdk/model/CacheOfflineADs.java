package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline ads, kept in the cache folder and shown in turn when no online ad is queued.
 */
public class CacheOfflineADs
{
  private List<AdvertisementProperties> ads = new ArrayList<AdvertisementProperties>();
  private transient int next;

  public synchronized void addOfflineAD(AdvertisementProperties paramAdvertisementProperties)
  {
    this.ads.add(paramAdvertisementProperties);
  }

  public synchronized AdvertisementProperties nextOfflineAD()
  {
    if (this.ads.isEmpty())
      return null;
    return this.ads.get(this.next++ % this.ads.size());
  }
}
