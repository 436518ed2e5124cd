package com.bravator.sdk.protocol.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A UDP connection to the ad server. A receive gives up after 2500 ms, before the 3000 ms reply
 * timeout, so that the reply thread is free for the resend.
 */
public final class Connection
{
  private final DatagramSocket socket;
  private final InetAddress address;
  private final int port;

  public Connection(InetAddress paramInetAddress, int paramInt)
    throws IOException
  {
    this.address = paramInetAddress;
    this.port = paramInt;
    this.socket = new DatagramSocket();
    this.socket.setSoTimeout(2500);
  }

  public final void send(byte[] paramArrayOfByte)
    throws IOException
  {
    this.socket.send(new DatagramPacket(paramArrayOfByte, paramArrayOfByte.length, this.address, this.port));
  }

  public final void receive(byte[] paramArrayOfByte)
    throws IOException
  {
    this.socket.receive(new DatagramPacket(paramArrayOfByte, paramArrayOfByte.length));
  }

  public final void close()
  {
    this.socket.close();
  }
}
