/*
 * Builds a connection for the named transport; only "udp" is accepted, and any other name, null
 * included, throws an IOException before a socket is opened.
 */
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.transport.Connection;

import java.io.IOException;
import java.net.InetAddress;

final class ConnectionFactory
{
  static Connection create(String paramString, InetAddress paramInetAddress, int paramInt)
    throws IOException
  {
    if (!"udp".equals(paramString))
      throw new IOException("unsupported transport " + paramString);
    return new Connection(paramInetAddress, paramInt);
  }
}
