/*
 * A lazily built singleton that lists the middleware's activities, so that exit() can finish all
 * of them at once and then empty the list.
 */
package cn.brivalio.middleware.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间件的Activity栈
 */
public class BrivaLioApplication {
	private static BrivaLioApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized BrivaLioApplication getInstance() {
		if (instance == null) {
			instance = new BrivaLioApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are kept, so an activity added twice gets finish called twice.
		activities.add(activity);
	}

	// 关闭中间件的所有Activity，游戏继续
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
