package com.bravator.sdk.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bravator.sdk.ad.AdManager;
import com.bravator.sdk.model.AdvertisementProperties;

/**
 * Shows one ad's image at a time. A click on an interactive ("IA") ad sends its action; the
 * server's answer refreshes the view with the next ad.
 */
public class ADView extends ImageView
{
  private final AdManager adManager;
  private final Handler handler = new Handler();
  private AdvertisementProperties ad;

  public ADView(Context paramContext, AdManager paramAdManager)
  {
    super(paramContext);
    this.adManager = paramAdManager;
    setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        if ((ADView.this.ad != null) && ("IA".equals(ADView.this.ad.getAction().getActionType())))
          ADView.this.adManager.sendAction(ADView.this, ADView.this.ad);
      }
    });
    refresh();
  }

  /**
   * Shows the next ad. Callable from any thread: the change is posted to the view's own thread.
   */
  public void refresh()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        ADView.this.ad = ADView.this.adManager.nextAd();
        if (ADView.this.ad == null)
          ADView.this.setImageDrawable(null);
        else
          ADView.this.setImageBitmap(BitmapFactory.decodeFile(AdManager.getImagePath(ADView.this.adManager.cacheDir, ADView.this.ad.getAdID())));
      }
    });
  }
}
