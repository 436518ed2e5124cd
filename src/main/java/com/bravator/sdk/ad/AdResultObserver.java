/*
 * Receives results from a protocol notifier and routes them by type. An ad packet is used only
 * when it has a non-empty body and a non-empty first image. It is then parsed into ad properties,
 * its first image is written to the cache, and the ad goes either into the shared offline-ad
 * collection, which is then saved, or onto the shared ad queue under that queue's lock. A
 * successful action result refreshes the first waiting interactive view and then removes it.
 */
package com.bravator.sdk.ad;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.ProtocolNotifier;
import com.bravator.sdk.protocol.message.ActionResult;
import com.bravator.sdk.protocol.message.AdPacket;
import com.bravator.sdk.util.ImageFileWriter;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

final class AdResultObserver
  implements Observer
{
  private AdManager adManager;

  AdResultObserver(AdManager paramAdManager)
  {
    this.adManager = paramAdManager;
  }

  public final void update(Observable paramObservable, Object paramObject)
  {
    AdManager.logDebug("got the ads ");
    if ((paramObservable instanceof ProtocolNotifier))
    {
      if ((paramObject instanceof AdPacket))
      {
        AdPacket localAdPacket = (AdPacket)paramObject;
        if ((localAdPacket.isOk()) && (localAdPacket.getBody().length() > 0))
        {
          List<byte[]> localList = localAdPacket.getImages(this.adManager.cacheDir);
          // Ads are dropped unless the first image exists and has at least one byte, so a packet
          // with an empty image list does nothing.
          if ((localList != null) && (localList.size() != 0) && (localList.get(0) != null) && (localList.get(0).length != 0))
          {
            // A fresh parser is created for each packet and kept on the manager.
            this.adManager.pojoParser = this.adManager.adFactory.createPojoParser();
            AdvertisementProperties localAdvertisementProperties = this.adManager.pojoParser.getPojo(localAdPacket.getBody(), AdvertisementProperties.class);
            localAdvertisementProperties.setImageList(localList);
            try
            {
              ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(localAdPacket.getImageData(this.adManager.cacheDir).get(0));
              // The image path is keyed by ad ID, so a later ad with the same ID writes over the
              // same file.
              ImageFileWriter.write(localByteArrayInputStream, AdManager.getImagePath(this.adManager.cacheDir, localAdvertisementProperties.getAdID()));
            }
            catch (Exception localException)
            {
              // the ad is still used when its image cannot be cached
            }
            AdManager.logInfo("AdID:" + localAdvertisementProperties.getAdID() + " Type:" + localAdvertisementProperties.getType() + "  ActionType:" + localAdvertisementProperties.getAction().getActionType() + "  offline:" + localAdvertisementProperties.getIsOffline() + "  ImageList count:" + localAdPacket.getImages(this.adManager.cacheDir).size());
            // Only the exact value Y selects the offline path; any other value, including
            // lower-case y, queues the ad instead.
            if (localAdvertisementProperties.getIsOffline().equals("Y"))
            {
              // The offline collection is static and is created when the first offline ad arrives.
              if (AdManager.offlineAds == null)
                AdManager.offlineAds = new CacheOfflineADs();
              AdManager.offlineAds.addOfflineAD(localAdvertisementProperties);
              this.adManager.saveOfflineAds();
              this.adManager.offlineLoaded = true;
            }
            else
            {
              // The queue is a static shared list, so the add and its log line both run while
              // holding the queue's monitor.
              synchronized (AdManager.adQueue)
              {
                AdManager.adQueue.add(localAdvertisementProperties);
                if (AdLogger.enabled)
                  AdLogger.log("2TestNewLoop", "add ad:" + localAdvertisementProperties.getAdID());
              }
            }
          }
        }
      }
      else if ((paramObject instanceof ActionResult))
      {
        ActionResult localActionResult = (ActionResult)paramObject;
        if (localActionResult.isSuccess())
        {
          AdManager.logInfo("Got IA result");
          // Results are paired with views in order: the first view is refreshed and then removed,
          // so the next result goes to the next view.
          this.adManager.interactiveViews.get(0).refresh();
          this.adManager.interactiveViews.remove(0);
        }
      }
    }
  }
}
