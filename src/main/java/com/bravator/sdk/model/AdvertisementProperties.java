package com.bravator.sdk.model;

import java.util.List;

/**
 * One ad, read from the JSON body of an AD reply. Its images come beside the body and are not
 * saved with it.
 */
public class AdvertisementProperties
{
  private String adID;
  private String type;
  private Action action;
  private String isOffline;
  private transient List<byte[]> imageList;

  public static class Action
  {
    private String actionType;

    public String getActionType()
    {
      return this.actionType;
    }
  }

  public String getAdID()
  {
    return this.adID;
  }

  public String getType()
  {
    return this.type;
  }

  public Action getAction()
  {
    return this.action;
  }

  public String getIsOffline()
  {
    return this.isOffline;
  }

  public void setImageList(List<byte[]> paramList)
  {
    this.imageList = paramList;
  }
}
