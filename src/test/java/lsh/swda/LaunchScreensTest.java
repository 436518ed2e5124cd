/*
 * Robolectric tests of the two launch screens, Home and Home2, against the points wall. A start
 * unpacks data13/data.txt on first use and opens EMULATOR while free starts last or the balance
 * covers 10 points, which the start spends; otherwise a dialog explains why. Home2 unpacks behind
 * a progress dialog and follows a config value: "yes" starts at once, "no" shows offers and asks
 * for points, and any other value reports NO_SERVER.
 */
package lsh.swda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.File;
import java.security.Permission;

import org.hystudio.android.dosbox.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {
	static final String EMULATOR = MainActivity.class.getName();
	static final String POINTS_SHORT = "您的积分不足，至少需要10的积分，您当前的积分为0\n请点击推荐列表获取积分\n";
	static final String NO_SERVER = "没有连接服务器，请确定您的手机已经联网。\n";
	Context app;

	@Before
	public void newUser() {
		app = RuntimeEnvironment.getApplication();
		// Released first, so each test starts from a fresh points-wall instance.
		AppConnect.getInstance(app).finalize();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The balance that the points wall answers, read through its own callback. */
	int balance() {
		// Stays -1 if the failure callback runs or if no answer comes while the looper idles.
		final int[] points = {-1};
		AppConnect.getInstance(app).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String name, int total) {
				points[0] = total;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		idle();
		return points[0];
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog counts as no message, so Home2's unpacking dialog is never read as one.
		return dialog == null || dialog instanceof ProgressDialog ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks start and returns the class of the screen started, or null. */
	static String start(Activity activity) throws InterruptedException {
		// Reset so that a dialog from an earlier start is not mistaken for this one.
		ShadowAlertDialog.reset();
		if (activity instanceof Home2) {
			((Home2) activity).startButton.performClick();
			assertTrue(((Home2) activity).progressDialog.isShowing());
			// Home2 unpacks off the UI thread, so this polls up to 250 times 20 ms, about 5 s,
			// until its progress dialog closes.
			for (int i = 0; i < 250 && ((Home2) activity).progressDialog.isShowing(); i++) {
				Thread.sleep(20);
				idle();
			}
		} else {
			activity.findViewById(R.id.about2).performClick();
			idle();
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void homeStartUnpacksOnceThenPlaysWhileFreeStartsOrPointsLast() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		File data = new File(Environment.getExternalStorageDirectory(), "data13/data.txt");

		assertEquals(EMULATOR, start(home));
		assertTrue(data.isFile());
		// Deleted to see whether the next start unpacks again.
		data.delete();
		assertEquals(EMULATOR, start(home));
		assertFalse("unpacked once only", data.exists());

		// the free starts are used up: the dialog shows the balance and nothing starts
		assertNull(start(home));
		assertEquals(POINTS_SHORT, dialogMessage());

		// points that the user earned: the answer comes with the next start, which then spends 10
		AppConnect.getInstance(home).setPoints(25);
		assertNull(start(home));
		assertEquals(EMULATOR, start(home));
		// 25 minus the 10 that the second start spends leaves 15.
		assertEquals(15, balance());
	}

	@Test
	public void home2StartUnpacksOffTheUiThreadThenChecksPoints() throws Exception {
		Home2 home2 = Robolectric.buildActivity(Home2.class).setup().get();

		assertEquals(EMULATOR, start(home2));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "data13/data.txt").isFile());
		assertNull(start(home2));
		// With no config set, the second start refuses with NO_SERVER.
		assertEquals(NO_SERVER, dialogMessage());

		// exactly 10 points are enough, and a start spends them
		AppConnect.getInstance(home2).setPoints(10);
		assertNull(start(home2));
		assertEquals(EMULATOR, start(home2));
		assertEquals(0, balance());
	}

	@Test
	public void home2ConfigDecidesFreePlayOffersAndRefusal() throws Exception {
		// Each row holds a config value, the expected started screen and the expected dialog
		// message.
		String[][] cases = {{"yes", EMULATOR, null}, {"no", null, POINTS_SHORT}, {"other", null, NO_SERVER}};
		for (String[] c : cases) {
			AppConnect.getInstance(app).finalize();
			AppConnect.getInstance(app).setConfig("gfan", c[0]);
			// The stored biao value is reset to 0, so every case begins from the same preferences.
			app.getSharedPreferences("lsh.swd2", 0).edit().putInt("biao", 0).commit();
			Home2 home2 = Robolectric.buildActivity(Home2.class).setup().get();

			// The offers button is attached to the layout only for "no".
			assertEquals(c[0], c[0].equals("no"), home2.offersButton.getParent() != null);
			assertEquals(c[0], c[1], start(home2));
			assertEquals(c[0], c[2], dialogMessage());
		}
	}

	@Test
	public void offersOpenTheWallFromBothScreens() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Home's about3 view opens the wall, which answers here with a message dialog.
		home.findViewById(R.id.about3).performClick();
		assertEquals("暂无推荐应用", dialogMessage());

		ShadowAlertDialog.reset();
		// Config "no" attaches Home2's offers button, as the config test checks.
		AppConnect.getInstance(app).setConfig("gfan", "no");
		Home2 home2 = Robolectric.buildActivity(Home2.class).setup().get();
		home2.offersButton.performClick();
		assertEquals("暂无推荐应用", dialogMessage());
	}

	@Test
	@SuppressWarnings("removal")
	public void quitExitsWithZeroFromBothScreens() {
		// Home's about view and Home2's exit button are the two quit controls.
		View[] quits = {Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.about),
				Robolectric.buildActivity(Home2.class).setup().get().exitButton};
		final int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			// Lets every other permission through, so the test runner keeps working under this
			// manager.
			@Override
			public void checkPermission(Permission permission) {
			}

			// Records the exit code and throws, so System.exit returns control to the test instead
			// of ending the JVM.
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			for (View quit : quits) {
				status[0] = -1;
				try {
					quit.performClick();
					fail("the process goes on");
				} catch (SecurityException expected) {
					assertEquals(0, status[0]);
				}
			}
		} finally {
			// Removed even when an assertion fails, so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void leavingEitherScreenReleasesThePointsWall() {
		for (Class<? extends Activity> screen : new Class[] {Home.class, Home2.class}) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			AppConnect wall = AppConnect.getInstance(app);
			controller.destroy();
			// Destroying the screen released the wall, so getInstance then builds a new object.
			assertNotSame(wall, AppConnect.getInstance(app));
		}
	}
}
