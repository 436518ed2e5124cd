// Stand-in for the ad server (an outside ad service, not rebuilt here). It speaks the SDK's wire
// format over UDP on 127.0.0.1:23925 and serves the ads of one folder: for each X.json (the ad's
// JSON body) the image file X.img. Each AD request gets the next ad in name order, then an empty
// body after the last, and it starts over; ACTION is taken (status 0) for an ad that it serves.
package adserver;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdServer extends Thread {
	public static final int PORT = 23925;
	private static final byte AD = 1;
	private static final byte ACTION = 2;
	private final List<String> bodies = new ArrayList<String>();
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final List<String> ids = new ArrayList<String>();
	private final DatagramSocket socket;
	private int next;
	/** The requests answered so far, so that a caller can wait for a round to end. */
	public volatile int answered;

	public AdServer(File folder) throws IOException {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File json : files) {
			String body = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
			bodies.add(body);
			ids.add(JsonParser.parseString(body).getAsJsonObject().get("adID").getAsString());
			images.add(Files.readAllBytes(new File(folder, json.getName().replace(".json", ".img")).toPath()));
		}
		socket = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		new AdServer(new File(args[0])).run();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				byte[] reply = answer(request.getData(), request.getLength());
				socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				answered++;
			} catch (IOException e) {
				// closed by close(), or one bad datagram: the loop test decides
			}
		}
	}

	private byte[] answer(byte[] request, int length) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte kind = length > 1 ? request[1] : 0;
		if (kind == AD) {
			String body = next < bodies.size() ? bodies.get(next) : "";
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			out.write(new byte[] {0, AD});
			out.writeShort(data.length);
			out.write(data);
			if (next < bodies.size()) {
				out.writeInt(images.get(next).length);
				out.write(images.get(next));
			}
			out.writeInt(0);
			next = next < bodies.size() ? next + 1 : 0;
		} else if (kind == ACTION) {
			String id = new String(request, 2, length - 2, StandardCharsets.UTF_8);
			out.write(new byte[] {(byte) (ids.contains(id) ? 0 : 1), ACTION, 0, 0});
		} else {
			out.write(new byte[] {1, 0, 0, 0});
		}
		return bytes.toByteArray();
	}

	/** Stops serving; the port is free on return. */
	public void close() throws InterruptedException {
		socket.close();
		join();
	}
}
