/*
 * A lazily built singleton that stores the game's configuration XML in ClientUtil and launches the
 * middleware activity for a result. The XML must be stored first, because the request code is
 * chosen from the action element read back from that shared static copy.
 */
package cn.brivalio.middleware.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.util.ClientUtil;

/**
 * 游戏调用中间件的入口
 */
public class YunPlatform {
	private static YunPlatform instance;

	public static synchronized YunPlatform getInstance() {
		if (instance == null) {
			instance = new YunPlatform();
		}
		return instance;
	}

	public void init(String xml, Context ctx, Intent intent) {
		ClientUtil.setCongifXML(xml);
	}

	// 登录1010，支付1011，由游戏的onActivityResult接收
	public void executeAction(String xml, Context ctx, Intent intent) {
		ClientUtil.setCongifXML(xml);
		intent.setClass(ctx, BrivaLioMiddleWareActivity.class);
		// Any action other than action_pay_view, including a missing one, gives 1010. The cast
		// below needs ctx to be an Activity, or a ClassCastException follows.
		int requestCode = "action_pay_view".equals(ClientUtil.getElementValue("action")) ? 1011 : 1010;
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}
}
