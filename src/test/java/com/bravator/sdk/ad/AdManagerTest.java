/*
 * Robolectric tests that run AdManager, ProtocolClient and ADView against a local AdServer over
 * UDP, fed from JSON bodies and PNG images written into a temporary ads folder. Each test clears
 * the static queue and offline list first. Tests then wait on the server's answered count or on
 * the queue, idling the main looper so that posted work runs. The cases cover a fetch round,
 * offline ads, clicks, resends and reconnection, bad replies and the four command modes.
 */
package com.bravator.sdk.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.protocol.ProtocolClient;
import com.bravator.sdk.protocol.ProtocolNotifier;
import com.bravator.sdk.protocol.cmd.CommandCode;
import com.bravator.sdk.protocol.cmd.ResponseType;
import com.bravator.sdk.protocol.message.ActionResult;
import com.bravator.sdk.protocol.message.AdPacket;
import com.bravator.sdk.widget.ADView;

import adserver.AdServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	File ads;
	String cacheDir;
	AdServer server;

	@Before
	public void emptyCaches() throws IOException {
		// The queue and offline list are static, so ads from an earlier test would otherwise leak
		// in.
		AdManager.adQueue.clear();
		AdManager.offlineAds = null;
		ads = temp.newFolder("ads");
		cacheDir = new File(temp.getRoot(), "cache").getPath();
	}

	@After
	public void stopServer() throws InterruptedException {
		if (server != null) {
			server.close();
		}
	}

	/** Writes one ad for the server: its JSON body and a 2x2 image of one colour. */
	byte[] writeAd(String name, String offline, String actionType, int rgb) throws IOException {
		Files.write(new File(ads, name + ".json").toPath(), ("{\"adID\":\"" + name + "\",\"type\":\"image\",\"isOffline\":\""
				+ offline + "\",\"action\":{\"actionType\":\"" + actionType + "\"}}").getBytes("UTF-8"));
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		// Sets pixels (0,0), (1,0), (0,1) and (1,1) in turn, so all four share the colour.
		for (int i = 0; i < 4; i++) {
			image.setRGB(i % 2, i / 2, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Files.write(new File(ads, name + ".img").toPath(), png.toByteArray());
		return png.toByteArray();
	}

	void startServer() throws IOException {
		server = new AdServer(ads);
		server.start();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 1000 passes of 20 ms, about 20 s in all; each pass idles the main looper, so
		// handler messages and view refreshes posted there run.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, done.getAsBoolean());
	}

	static List<String> queuedIds() {
		List<String> ids = new ArrayList<String>();
		synchronized (AdManager.adQueue) {
			for (AdvertisementProperties ad : AdManager.adQueue) {
				ids.add(ad.getAdID());
			}
		}
		return ids;
	}

	static int shownColour(ADView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF;
	}

	@Test
	public void fetchQueuesEveryOnlineAdInOrderWithItsImage() throws Exception {
		byte[] image = writeAd("a1", "N", "BR", 0xFF0000);
		writeAd("a2", "N", "BR", 0x00FF00);
		startServer();

		new AdManager(cacheDir);
		// Two ads make three requests: the first one, then one chained after each reply with a
		// body; the last is answered with an empty body, which ends the round.
		waitFor("the round's three requests answered", () -> server.answered == 3);
		assertEquals(List.of("a1", "a2"), queuedIds());
		assertArrayEquals(image, Files.readAllBytes(new File(AdManager.getImagePath(cacheDir, "a1")).toPath()));
	}

	@Test
	public void offlineAdsAreSavedLoadedAgainAndShownWhenNoOnlineAdIsQueued() throws Exception {
		writeAd("a1", "N", "BR", 0xFF0000);
		writeAd("o1", "Y", "BR", 0x0000FF);
		startServer();
		new AdManager(cacheDir);
		waitFor("the round's three requests answered", () -> server.answered == 3);
		assertTrue(new File(cacheDir, "offline.json").exists());
		assertEquals(List.of("a1"), queuedIds());
		server.close();
		// The second server reads an empty folder, so the next manager can only show the offline
		// ad.
		ads = temp.newFolder("none");
		startServer();

		AdManager.adQueue.clear();
		AdManager.offlineAds = null;
		AdManager manager = new AdManager(cacheDir);
		assertTrue(manager.offlineLoaded);
		ADView view = new ADView(RuntimeEnvironment.getApplication(), manager);
		shadowOf(Looper.getMainLooper()).idle();
		// With the queue empty, nextAd falls back to offline ad o1, which is painted blue.
		assertEquals(0x0000FF, shownColour(view));
		waitFor("its request answered, not resent to the next test's server", () -> server.answered == 1);
	}

	@Test
	public void clickOnAnInteractiveAdSendsItsActionAndTheServersSuccessShowsTheNextAd() throws Exception {
		writeAd("a1", "N", "IA", 0xFF0000);
		writeAd("a2", "N", "IA", 0x00FF00);
		startServer();
		AdManager manager = new AdManager(cacheDir);
		waitFor("two ads queued", () -> queuedIds().size() == 2);

		ADView view = new ADView(RuntimeEnvironment.getApplication(), manager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF0000, shownColour(view));
		// The shown ad's action is "IA", so the click sends an ACTION request for a1.
		view.performClick();
		waitFor("the next ad shown", () -> shownColour(view) == 0x00FF00);
		assertTrue(manager.interactiveViews.isEmpty());
	}

	@Test
	public void anUnansweredRequestIsResentThenTheConnectionReopensAndWorksOnceTheServerIsBack() throws Exception {
		writeAd("a1", "N", "BR", 0xFF0000);
		List<Integer> ports = new ArrayList<Integer>();
		// Bound to the server's port but never answering, so every request goes unanswered until
		// the timer gives up.
		try (DatagramSocket silent = new DatagramSocket(AdServer.PORT, InetAddress.getByName("127.0.0.1"))) {
			silent.setSoTimeout(10000);
			AdManager manager = new AdManager(cacheDir);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			long begin = System.currentTimeMillis();
			// Three packets arrive: the first request and its two resends, as MAX_RETRY is 2.
			for (int i = 0; i < 3; i++) {
				DatagramPacket request = new DatagramPacket(new byte[100], 100);
				silent.receive(request);
				ports.add(request.getPort());
			}
			// Resends come 3000 ms apart, so the third arrives about 6000 ms after the first; the
			// 5500 bound leaves a margin.
			assertTrue("resent after 3000 ms, twice", System.currentTimeMillis() - begin > 5500);
			assertEquals(1, ports.stream().distinct().count());

			// the retries are spent: the connection is reopened, and the next request comes from it
			Thread.sleep(4500);
			// After the third timeout, handleError closed and reopened the connection, so this
			// request leaves from a new socket with a new port.
			manager.requestAds(cacheDir);
			DatagramPacket request = new DatagramPacket(new byte[100], 100);
			silent.receive(request);
			assertNotEquals(ports.get(0).intValue(), request.getPort());
		}
		startServer();
		// The unanswered request is resent to the real server once it is up; its a1 reply chains
		// one more request, which is answered empty.
		waitFor("the resent request and the round's end answered", () -> server.answered == 2);
		assertEquals(List.of("a1"), queuedIds());
	}

	/** A reply in the wire format: status, kind AD, the body, then the image if any. */
	static byte[] adReply(int status, String body, byte[] image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) status, ResponseType.enum_AD.getValue()});
		// writeBytes keeps only each char's low byte, so the length prefix matches the bytes only
		// for ASCII bodies.
		out.writeShort(body.length());
		out.writeBytes(body);
		if (image != null) {
			out.writeInt(image.length);
			out.write(image);
		}
		// A zero length ends the images; for example, adReply(0, "", null) gives 8 bytes: 0, 1, 0,
		// 0, then four zeros.
		out.writeInt(0);
		return bytes.toByteArray();
	}

	@Test
	public void failedEmptyOrImagelessRepliesAddNoAdAndARefusedActionKeepsItsView() throws Exception {
		startServer();
		AdManager manager = new AdManager(cacheDir);
		// With no ads, the one request gets an empty body and the round ends.
		waitFor("its request answered, by a server with no ads", () -> server.answered == 1);
		AdResultObserver observer = new AdResultObserver(manager);
		ProtocolNotifier notifier = new ProtocolNotifier();
		String body = "{\"adID\":\"a1\",\"isOffline\":\"N\",\"action\":{\"actionType\":\"IA\"}}";
		byte[] image = {1, 2, 3};

		// These replies go straight to the observer, skipping the network: a failed status, an
		// empty body and a missing image each add no ad.
		observer.update(notifier, new AdPacket(adReply(1, body, image)));
		observer.update(notifier, new AdPacket(adReply(0, "", image)));
		observer.update(notifier, new AdPacket(adReply(0, body, null)));
		assertEquals(List.of(), queuedIds());
		observer.update(notifier, new AdPacket(adReply(0, body, image)));
		assertEquals(List.of("a1"), queuedIds());

		ADView view = new ADView(RuntimeEnvironment.getApplication(), manager);
		manager.interactiveViews.add(view);
		// Status byte 1 marks a refused action, so the view stays listed.
		observer.update(notifier, new ActionResult(new byte[] {1, ResponseType.enum_ACTION.getValue(), 0, 0}));
		assertEquals(List.of(view), manager.interactiveViews);
	}

	@Test
	public void sendOnlyReceiveOnlyAndSyncModes() throws Exception {
		writeAd("a1", "N", "IA", 0xFF0000);
		writeAd("a2", "N", "IA", 0x00FF00);
		startServer();
		ProtocolClient client = new ProtocolClient();
		List<Object> published = Collections.synchronizedList(new ArrayList<Object>());
		client.getNotifier().addObserver((notifier, result) -> published.add(result));

		// the reply to a send-only request waits in the socket for a receive-only one
		client.send(CommandCode.enum_SEND_NO_RECV, ProtocolClient.request(ResponseType.enum_ACTION, "a1"));
		// Nothing is read after a send-only request, so no result is published.
		Thread.sleep(300);
		assertEquals(List.of(), published);
		// A receive-only command sends nothing; it reads the waiting ACTION reply and publishes
		// it.
		client.send(CommandCode.enum_RECV, null);
		waitFor("the action's result", () -> published.size() == 1);
		assertTrue(((ActionResult) published.get(0)).isSuccess());

		// a sync reply wakes the sender, is not parsed, and is not resent when its timer runs out
		client.send(CommandCode.enum_SEND_SYNC, ProtocolClient.request(ResponseType.enum_AD, ""));
		// The wait runs past the 3000 ms timer: the sync reply sits in the receive buffer, so the
		// timeout task sees data and does not resend.
		Thread.sleep(3500);
		assertEquals(1, published.size());
		client.send(CommandCode.enum_SEND_ASYNC, ProtocolClient.request(ResponseType.enum_AD, ""));
		waitFor("the next ad, then the round's end", () -> published.size() == 3);
		// The sync request took a1, so the async one gets a2, and then the chained request ends
		// the round.
		assertTrue(((AdPacket) published.get(1)).getBody().contains("a2"));
	}
}
