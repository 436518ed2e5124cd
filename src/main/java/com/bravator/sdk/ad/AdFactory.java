/*
 * Creates a new PojoParser on each call, for reading JSON bodies.
 */
package com.bravator.sdk.ad;

import com.bravator.sdk.util.PojoParser;

final class AdFactory
{
  final PojoParser createPojoParser()
  {
    return new PojoParser();
  }
}
