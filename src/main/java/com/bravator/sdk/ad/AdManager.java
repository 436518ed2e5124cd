/*
 * Ties the ad client together: the constructor hooks a result observer to a protocol client, reads
 * the saved offline ads, then schedules a one-shot dispatcher that starts fetching. Ads are held
 * in the static adQueue and offlineAds, which every AdManager in the process shares. nextAd drains
 * the queue before it rotates through the offline ads. The cache folder holds offline.json and
 * each ad's image.
 */
package com.bravator.sdk.ad;

import android.util.Log;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.ProtocolClient;
import com.bravator.sdk.protocol.cmd.CommandCode;
import com.bravator.sdk.protocol.cmd.ProtocolUtil;
import com.bravator.sdk.protocol.cmd.ResponseType;
import com.bravator.sdk.util.PojoParser;
import com.bravator.sdk.widget.ADView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;

/**
 * The SDK's entry. Made on a thread with a looper (an app's main thread), it connects to the ad
 * server, loads the offline ads saved in the cache folder and fetches the server's ads.
 */
public class AdManager
{
  private static final String TAG = "AdManager";
  /**
   * Static, so it is shared across instances; nextAd and the tests lock on the queue itself before
   * touching it.
   */
  static final Queue<AdvertisementProperties> adQueue = new LinkedList<AdvertisementProperties>();
  static CacheOfflineADs offlineAds;
  public final String cacheDir;
  PojoParser pojoParser;
  AdFactory adFactory = new AdFactory();
  /**
   * True only once offline.json was read and parsed; a missing file leaves it false.
   */
  boolean offlineLoaded;
  final List<ADView> interactiveViews = Collections.synchronizedList(new ArrayList<ADView>());
  private final ProtocolClient client;

  public AdManager(String paramString)
    throws IOException
  {
    this.cacheDir = paramString;
    this.client = new ProtocolClient();
    this.client.getNotifier().addObserver(new AdResultObserver(this));
    loadOfflineAds();
    // A daemon timer runs the dispatcher once, with no delay; the dispatcher is built here, so its
    // handler belongs to this thread.
    new Timer(true).schedule(new AdDispatcher(this), 0L);
  }

  static void logInfo(String paramString)
  {
    Log.i(TAG, paramString);
  }

  static void logDebug(String paramString)
  {
    Log.d(TAG, paramString);
  }

  public static String getImagePath(String paramDir, String paramAdID)
  {
    // Example: dir "/c", ID "a1" and separator '/' give "/c/a1.img".
    return paramDir + File.separator + paramAdID + ".img";
  }

  final void requestAds(String paramString)
  {
    new File(paramString).mkdirs();
    // The empty argument makes the two-byte request {0, 1}.
    this.client.send(CommandCode.enum_SEND_ASYNC, ProtocolClient.request(ResponseType.enum_AD, ""));
  }

  /**
   * Takes the next ad to show: the queue's head, else an offline ad; null when there is none.
   */
  public AdvertisementProperties nextAd()
  {
    synchronized (adQueue)
    {
      AdvertisementProperties localAdvertisementProperties = adQueue.poll();
      if (localAdvertisementProperties != null)
        return localAdvertisementProperties;
    }
    // Offline ads are asked for only after the queue's lock is released; an empty offline list
    // also yields null.
    return offlineAds == null ? null : offlineAds.nextOfflineAD();
  }

  /**
   * Sends the action of an interactive ad; its view is refreshed when the server takes it.
   */
  public void sendAction(ADView paramADView, AdvertisementProperties paramAdvertisementProperties)
  {
    // Listed before the send, so the view is there when the result comes back on the reply thread.
    this.interactiveViews.add(paramADView);
    this.client.send(CommandCode.enum_SEND_ASYNC, ProtocolClient.request(ResponseType.enum_ACTION, paramAdvertisementProperties.getAdID()));
  }

  private File offlineFile()
  {
    return new File(this.cacheDir, "offline.json");
  }

  final void saveOfflineAds()
  {
    try
    {
      Writer localWriter = new FileWriter(offlineFile());
      try
      {
        new Gson().toJson(offlineAds, localWriter);
      }
      finally
      {
        localWriter.close();
      }
    }
    catch (IOException localIOException)
    {
      ProtocolUtil.logException(localIOException);
    }
  }

  private void loadOfflineAds()
  {
    if (!offlineFile().exists())
      return;
    try
    {
      Reader localReader = new FileReader(offlineFile());
      try
      {
        // Gson skips the transient rotation index, so a loaded list is shown again from its first
        // ad.
        offlineAds = new Gson().fromJson(localReader, CacheOfflineADs.class);
        this.offlineLoaded = true;
      }
      finally
      {
        localReader.close();
      }
    }
    catch (IOException localIOException)
    {
      ProtocolUtil.logException(localIOException);
    }
  }
}
