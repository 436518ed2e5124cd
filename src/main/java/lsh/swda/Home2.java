/*
 * Shows a launcher screen with start, offers and exit buttons, and gates entry to the emulator
 * activity on a points balance or a small stock of free runs. onCreate reads a free-run counter
 * and a remote config value into canPlay and noServer, builds the layout, and wires the start
 * button to a worker thread that unpacks a bundled archive once. The worker reports to the
 * handler, which asks for the current points, then either shows a message or spends 10 points and
 * starts MainActivity. The points callbacks overwrite canPlay whenever they arrive, so the handler
 * acts on whatever value they last left.
 */
package lsh.swda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.hystudio.android.dosbox.MainActivity;

public class Home2 extends Activity implements Runnable, UpdatePointsNotifier {
	Button exitButton, startButton, offersButton;
	LinearLayout layout;
	/**
	 * App data folder on external storage; only init writes here.
	 */
	String path = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/lsh.heroes2/files";
	/**
	 * Root of external storage; copyFiles extracts archive entries directly beneath it.
	 */
	String path2 = Environment.getExternalStorageDirectory().getAbsolutePath();
	String file = "kof98.zip";
	String file2 = "kof98.mc";
	String filename = path + "/" + file;
	ProgressDialog progressDialog;
	/**
	 * 49152 bytes, used both as the read chunk and as the output buffer size during extraction.
	 */
	public static final int BUFFER_SIZE = 48 * 1024;
	public static final String MAGIC_FILE = "dont-delete-00001.bin";
	boolean canPlay = false;
	boolean noServer = true;
	String config;
	/**
	 * Last total reported by getUpdatePoints; it is only shown in the insufficient-points message.
	 */
	Integer points = 0;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first because every message, success or failure, ends the progress
			// display.
			progressDialog.dismiss();
			if (msg.what == 1) {
				openDialog("数据解压失败，请检查存储空间后重试。");
				return;
			}
			// The reply comes back through getUpdatePoints or getUpdatePointsFailed, which both
			// rewrite canPlay.
			AppConnect.getInstance(Home2.this).getPoints(Home2.this);
			// The branch uses whatever canPlay holds right now, set by onCreate, the config check or
			// an earlier points callback.
			if (canPlay == false) {

				// noServer is false whenever the config answered "yes" or "no"; otherwise the message
				// blames the network.
				if (noServer == false) {

					openDialog("您的积分不足，至少需要10的积分，您当前的积分为"
							+ points + "\n请点击推荐列表获取积分");
				} else {
					openDialog("没有连接服务器，请确定您的手机已经联网。");
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(Home2.this, MainActivity.class);
				
					// Ten points are spent even when canPlay came from a free run or a "yes"
					// config.
					AppConnect.getInstance(Home2.this).spendPoints(10,
							Home2.this);
				
				Home2.this.startActivity(intent);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		// 设置进度对话框提示文字
		progressDialog.setMessage("第一次运行初始化中，请稍后...");

		AppConnect.getInstance("YOUR_WAPS_APP_ID", "gfan", this);

		String PREFS_NAME = "lsh.swd2";

		SharedPreferences ss = getSharedPreferences(PREFS_NAME, 0);
		// "biao" counts free runs and defaults to 2: the first launch reads 2 and stores 1, the
		// second reads 1 and stores 0, and the third reads 0, leaves canPlay false and stores -1.
		int i = ss.getInt("biao", 2);
		Log.i("biao", "init biao:" + i);
		if (i > 0) {
			canPlay = true;
			Log.i("biao", "init biao222:" + i);
		}
		SharedPreferences.Editor editor = ss.edit();
		// The counter drops on every launch, so it keeps going below zero.
		editor.putInt("biao", --i);
		editor.commit();
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		exitButton = new Button(this);
		exitButton.setText("退出游戏");
		exitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.exit(0);
			}
		});

		startButton = new Button(this);
		startButton.setText("开始游戏");
		startButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 开始复制文件
				progressDialog.show();
				// Extraction runs off the UI thread; the handler message is 0 when it succeeded
				// and 1 when it failed.
				Thread t = new Thread()  {
				    public void run()  {
				        handler.sendEmptyMessage(copyFiles() ? 0 : 1);
					}
				};
				t.start();
			}
		});
		offersButton = new Button(this);
		offersButton.setText("推荐列表");
		offersButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				AppConnect.getInstance(Home2.this).showOffers(Home2.this);

			}
		});

		layout.addView(startButton);

		config = AppConnect.getInstance(this).getConfig("gfan");
		// A "yes" answer grants play outright, "no" adds the offers button, and any other answer
		// marks the server as unreachable.
		if (config.equals("yes")) {
			canPlay = true;
			noServer = false;
		} else if (config.equals("no")) {
			layout.addView(offersButton);
			noServer = false;
		} else {
			noServer = true;
		}
		layout.addView(exitButton);
		setContentView(layout);
	}

	private void openDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("显示");
		builder.setMessage(text + "\n");
		builder.setNegativeButton("确定", null);
		builder.show();
	}

	/**
	 * Copies two assets into path, but only when the kof98.zip target is absent; the asset read is
	 * kof98.mc, stored under the .zip name.
	 */
	private void init() {
		File dir2 = new File(path2);
		if (!dir2.exists()) {
			dir2.mkdir();
		}

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(filename);
		// Only the first target is checked, so if the neogeo.zip copy fails partway, later calls
		// skip both copies.
		boolean exists = f.exists();

		try {
			if (!exists) {

				InputStream is = this.getResources().getAssets().open(file2);
				FileOutputStream fos = new FileOutputStream(filename);
				byte[] buffer = new byte[8192];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				InputStream is1 = this.getResources().getAssets()
						.open("neogeo.zip");
				FileOutputStream fos1 = new FileOutputStream(path + "/"
						+ "neogeo.zip");
				while ((count = is1.read(buffer)) > 0) {

					fos1.write(buffer, 0, count);
				}
				fos1.close();
				is1.close();

			}

		} catch (IOException e) {
			Log.e("em:", e.getMessage());
		}

	}

	/** Returns false when the extraction failed. */
	public boolean copyFiles() {
		String PREFS_NAME = "lsh.swd2";
		SharedPreferences ss = getSharedPreferences(PREFS_NAME, 0);

		// A value of 1 is stored only after the whole archive is read, so an interrupted run
		// starts over from the first entry.
		int i = ss.getInt("copyfile", 0);
		if (i != 1) {
			BufferedOutputStream dest = null;
			ZipInputStream zis = null;
			try {
				String roms_dir = path2;
				InputStream fis = this.getResources()
						.getAssets().open("data13.zip");
				zis = new ZipInputStream(new BufferedInputStream(
						fis));
				ZipEntry entry;
				byte data[] = new byte[BUFFER_SIZE];
				while ((entry = zis.getNextEntry()) != null) {

					// Path
					if (entry.isDirectory()) {
						// mkdir creates one level only; it relies on parent entries appearing
						// earlier in the archive.
						File f = new File(roms_dir + File.separator
								+ entry.getName());
						f.mkdir();
						continue;
					}

					int count;
					// Entry names are appended to path2 as they stand.
					String destFN = roms_dir + File.separator + entry.getName();

					FileOutputStream fos = new FileOutputStream(destFN);

					if (fos != null) {
						dest = new BufferedOutputStream(fos, BUFFER_SIZE);
					}

					// Read
					while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) {
						if (dest != null) {
							dest.write(data, 0, count);
						}
					}
					if (dest != null) {
						dest.flush();
						dest.close();
						// Reset to null so the finally block does not close the same stream again.
						dest = null;
					}
				}
				zis.close();
				SharedPreferences.Editor editor = ss.edit();
				editor.putInt("copyfile", 1);
				editor.commit();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try { if (dest != null) dest.close(); } catch (IOException e) { }
				try { if (zis != null) zis.close(); } catch (IOException e) { }
			}
		}
		// Also returns true when the flag shows the archive was already extracted.
		return true;
	}

	/**
	 * Runnable entry: runs init, then posts the same success message the start button's thread
	 * sends.
	 */
	public void run() {
		init();
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getUpdatePoints(String currencyName, int total) {
		points = total;
		// Below 10 points, one free run is used instead, with the counter defaulting to 1 here; a
		// stored 0 gives no play and becomes -1.
		if (total < 10) {

			this.canPlay = false;

			String PREFS_NAME = "lsh.swd2";
			SharedPreferences ss = getSharedPreferences(PREFS_NAME, 0);
			int i = ss.getInt("biao", 1);
			Log.i("biao", "succe biao:" + i);
			if (i > 0) {
				this.canPlay = true;
				Log.i("biao", "succe biao:" + i);
			}
			SharedPreferences.Editor editor = ss.edit();
			editor.putInt("biao", --i);
			editor.commit();

		} else {
			this.canPlay = true;
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// A failed lookup denies play, overriding a "yes" config or a free run granted earlier.
		this.canPlay = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放AppConnect资源
		AppConnect.getInstance(this).finalize();
	}
}
