/*
 * Calls ClientUtil.heartbeat on a Timer thread, once at creation and then every 60 seconds at a
 * fixed rate, until the service is destroyed. Exceptions are printed and swallowed, so one failed
 * request does not end the timer thread.
 */
package cn.brivalio.middleware.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.brivalio.middleware.util.ClientUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录后定时把票据发给服务器
 */
public class HeartbeatService extends Service {
	private static final long INTERVAL = 60 * 1000;
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					ClientUtil.heartbeat();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, INTERVAL);
	}

	@Override
	public void onDestroy() {
		// Stops future runs; a run already in progress still finishes.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
