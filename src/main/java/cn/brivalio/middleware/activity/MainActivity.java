/*
 * Demo host screen with login, pay and logout buttons. onCreate builds a login-action appInfo XML
 * and passes it to YunPlatform.init, which has to run before either button uses the platform
 * field. Login and pay each rebuild an appInfo XML and send it with an empty Intent to
 * executeAction. Results come back in onActivityResult under request codes 1010 (login), 1011
 * (pay) and 1012 (logout), and a login ticket is handed to ClientUtil.setTicket. Logout is
 * requested through ClientUtil.logout both from the button and when the activity is destroyed.
 */
package cn.brivalio.middleware.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.platform.YunPlatform;
import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.PropUtil;

/**
 * 客户端接入入口Activity
 * 
 */
public class MainActivity extends Activity {

	/**
	 * Static, so a ticket stored by one instance is still present for later instances in the same
	 * process.
	 */
	private static String ticket;
	private YunPlatform platform;
	/**
	 * Replaced with a new builder on each click, so repeated clicks never append a second document
	 * to the first.
	 */
	private StringBuilder appInfo;
	private Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		// 不要忘记把垂直属性打开
		layout.setOrientation(LinearLayout.VERTICAL);
		//百度登录按钮
		Button btn = new Button(this);
		btn.setText("百度登录");
		btn.setOnClickListener(new BrivaLioLoginListener());
		btn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// 百度支付按钮
		Button btn2 = new Button(this);
		btn2.setText("百度支付");
		btn2.setOnClickListener(new BrivaLioPayListener());
		btn2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		//百度退出按钮
		Button btn3 = new Button(this);
		btn3.setText("退出");
		btn3.setOnClickListener(new BrivaLioLogoutListener());
		btn3.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
				
		layout.addView(btn);
		layout.addView(btn2);
		layout.addView(btn3);
		// A ScrollView takes only one direct child, which is why the buttons are grouped in the
		// LinearLayout first.
		ScrollView v = new ScrollView(this);
		v.addView(layout);
		setContentView(v);
		appInfo = new StringBuilder();
		appInfo.append("<appInfo>");
		appInfo.append("<action>action_login_view</action>");
		appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
		appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
		appInfo.append("<promptChannel>"
				+ PropUtil.getStringValue("PROMPT_CHANNEL") + "</promptChannel>");
		appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
		appInfo.append("</appInfo>");

		String xml = appInfo.toString();
		
		platform = YunPlatform.getInstance();
		
		platform.init(xml, ctx, null);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Logout errors are only printed, so destruction always completes.
			ClientUtil.logout(ctx, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			// Bundle.getInt gives 0 when "code" is absent.
			int code = bundle.getInt("code");
			switch (requestCode) {
			// 登录
			case 1010:
				String userid = bundle.getString("userid");
				ticket = bundle.getString("ticket");
				
				// Only a non-empty ticket is stored, so a missing one leaves any earlier ticket in
				// ClientUtil unchanged.
				if (ticket != null && ticket.length() > 0) {
					ClientUtil.setTicket(ticket);
				}
				
				
				 // Shows code and user id joined by a colon; code 1 with user id "abc" shows
				 // "1:abc".
				 Toast.makeText(this, code + ":" + userid, Toast.LENGTH_SHORT).show();
				
				break;
			// 支付
			case 1011:
				 Toast.makeText(this, code + "", Toast.LENGTH_SHORT).show();
				break;
			// 退出
			case 1012:
				Toast.makeText(this, code + "", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	 class BrivaLioLoginListener implements View.OnClickListener {

		 
		@Override
		public void onClick(View v) {
			// The Intent carries an empty Bundle, so all request data travels in the XML string.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			appInfo.append("<action>action_login_view</action>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			appInfo.append("<promptChannel>"
					+ PropUtil.getStringValue("PROMPT_CHANNEL") + "</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			
			
			String xml = appInfo.toString();
			System.out.println(xml);
			
			platform.executeAction(xml, ctx, intent);
			
		}

	}
	
	 class BrivaLioPayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			// Fetches the singleton again, which is the same instance that onCreate initialised.
			platform = YunPlatform.getInstance();
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			appInfo.append("<action>action_pay_view</action>");
			// Order details here are fixed sample values: server sequence 3, extinfo "test" and a
			// fixed description.
			appInfo.append("<serverSeq>"+"3"+"</serverSeq>");
			appInfo.append("<extinfo>"+"test"+"</extinfo>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			appInfo.append("<description>"+"10元宝"+"</description>");
			appInfo.append("<promptChannel>"
					+ PropUtil.getStringValue("PROMPT_CHANNEL") + "</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			
			
			String xml = appInfo.toString();
			System.out.println(xml);
			
			platform.executeAction(xml, ctx, intent);
		}

	}
	 
	class BrivaLioLogoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// Calls the same logout path that onDestroy uses.
				ClientUtil.logout(ctx, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
