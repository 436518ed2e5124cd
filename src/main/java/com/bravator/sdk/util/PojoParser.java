package com.bravator.sdk.util;

import com.google.gson.Gson;

/**
 * Reads a JSON body into an object of the given class.
 */
public final class PojoParser
{
  private final Gson gson = new Gson();

  public final <T> T getPojo(String paramString, Class<T> paramClass)
  {
    return this.gson.fromJson(paramString, paramClass);
  }
}
