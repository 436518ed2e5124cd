// Stand-in for the points wall (an outside ad service, not rebuilt here). It answers unpaid: the
// balance starts at 0 and config values are empty; only a test's own call sets either. Like the
// network service, it answers later on the main looper, never inside the call.
package com.waps;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppConnect {
	private static AppConnect instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> config = new HashMap<String, String>();
	private int points;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void getPoints(final UpdatePointsNotifier notifier) {
		mainHandler.post(new Runnable() {
			public void run() {
				notifier.getUpdatePoints("积分", points);
			}
		});
	}

	public void spendPoints(final int amount, final UpdatePointsNotifier notifier) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (points < amount) {
					notifier.getUpdatePointsFailed("积分不足");
					return;
				}
				points -= amount;
				notifier.getUpdatePoints("积分", points);
			}
		});
	}

	public void showOffers(Context context) {
		new AlertDialog.Builder(context).setTitle("推荐列表").setMessage("暂无推荐应用")
				.setNegativeButton("确定", null).show();
	}

	public String getConfig(String key) {
		String value = config.get(key);
		return value == null ? "" : value;
	}

	/** Releases this instance; the next getInstance makes a new one. */
	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** For tests only: the balance that the service holds. */
	public void setPoints(int points) {
		this.points = points;
	}

	/** For tests only: a value that the service's config answers. */
	public void setConfig(String key, String value) {
		config.put(key, value);
	}
}
