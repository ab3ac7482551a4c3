/*
 * Shows a full-screen, title-less screen that first refreshes the downloaded packages on a
 * background thread, then returns to the main thread through a Handler message to load the channel
 * package and hand control to the SDK package via MiddleWareFunc. If no channel id comes back, the
 * screen behaves as if Back was pressed and returns code 1004 to its caller. Results from the SDK
 * flow are merged into the launching Intent and returned with RESULT_FIRST_USER, after which the
 * whole activity stack is closed. The fields filled in onCreate are read later by the handler, so
 * they must be set before the update thread starts.
 */
package cn.brivalio.middleware.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.SafeProgressDialog;
import cn.brivalio.middleware.util.YunLibraryHelper;
import cn.brivalio.middleware.util.BrivaLioApplication;

/**
 * 客户端接入入口Activity
 * 
 */
public class BrivaLioMiddleWareActivity extends Activity {
	private static final String TAG = "MiddlewareActivity";

    // 渠道库与SDK的apk文件名
    private String libraryName ;
    private String sdkName;
    private String appdir;
    private String dexpath;
    private String dexoutputpath;

   
    // 中间件类
    private MiddleWareFunc func;
    
    // 中间件上下文
    private Context ctx;
    
    // 从游戏传进来的Intent
    private Intent myIntent;
    
	private SafeProgressDialog dialog;
	
    private static final int DOWNLOAD_COMPLETE = 1;
    
    private String promptChannel;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		 // 去除Activity默认顶部标题条，并显示全屏
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		 getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, 
			        	             LayoutParams.FLAG_FULLSCREEN);
		 
		//将当前Activity压入推产栈，方便控制
		BrivaLioApplication.getInstance().addActivity(this);
		
		ctx = this;
		
		// Both packages live directly in the app's files directory, so dexpath becomes
		// "<filesDir>/brivalio_channel.apk".
		libraryName = "brivalio_channel.apk";
		sdkName = "brivalio_sdk.apk";
		
		Log.v("YunTag", "sdk version=1.0.6");
		appdir = getApplicationContext().getFilesDir().getAbsolutePath();
		
		func = new MiddleWareFunc();
		
		myIntent = getIntent();
		
		promptChannel = ClientUtil.getElementValue("promptChannel");
		
		dexpath= appdir + "/" + libraryName;
		
		// Optimized dex output is written into that same files directory.
		dexoutputpath = appdir;
		
		// The update downloads over the network, so it runs off the main thread and reports back
		// through the handler.
		new Thread(new CheckUpdateThread()).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread.
	 */
	private Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
           switch(msg.what){
           case DOWNLOAD_COMPLETE:
        	   Bundle paramBundle = new Bundle();
        	   paramBundle.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
        	   // loadAPKChannel returns null on any loading failure or when the package declares
        	   // no activities.
        	   String channelId = func.loadAPKChannel(ctx, paramBundle, dexpath, dexoutputpath, promptChannel);
        	   // The channel id must be a decimal integer string, because Integer.parseInt throws
        	   // otherwise.
        	   if(channelId != null)
        	   func.executeAction(ctx, myIntent,Integer.parseInt(channelId), dexpath,appdir);
        	   else
        	   onBackPressed();
        	   
           }
        } 
    };
	
	class CheckUpdateThread implements Runnable{

		@Override
		public void run() {
			//检查更新
			func.updatesdk(ctx);

			// Sent even when the update failed, because updatesdk catches its own errors; loading
			// then uses whatever files are already on disk.
			Message message = new Message();
			message.what = DOWNLOAD_COMPLETE;
			handler.sendMessage(message);
		}
		
	}
	
	/*
	 * 用于游戏结束后返回的intent(non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// With no result data nothing is passed back, but the activity stack is still closed.
		if (data != null) {
			Bundle mBundle = data.getExtras();
			//在游戏启动时对游戏提供的MiddlewareActivity赋值
			myIntent.putExtras(mBundle);
			//推至上级Activity返回
			setResult(RESULT_FIRST_USER, myIntent);
		}
		super.onActivityResult(requestCode, resultCode, data);
		//推出Activity所有的栈
		BrivaLioApplication.getInstance().exit();
	}
	
	
	public String Enb(String data){
		return YunLibraryHelper.getInstance().encryption(data);
	}


	/* 
	 * 用于点击手机back键返回游戏的Intent，如果存在指定关闭，请添加(non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {	
		// Reuses the caller's own extras, so the caller receives its values back together with
		// code 1004.
		Bundle bundle = myIntent.getExtras();
		
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		bundle.putInt("code", 1004);
		
		myIntent.putExtras(bundle);
		//推到上级Activity，并自动关闭该Activtiy
		setResult(Activity.RESULT_OK, myIntent);
		
		super.onBackPressed();
	}
}
