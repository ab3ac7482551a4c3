/*
 * Loads code from APK files in the app's files directory and calls into it by reflection.
 * updatesdk checks the server's resource list against versions kept in a local database, then
 * downloads and records any file that is newer or missing. loadAPKChannel loads the first activity
 * class of the channel package and asks it for a channel id. executeAction writes that id into the
 * config XML as spid, starts the heartbeat service for login actions, and uses loadAPK to call
 * createView in the SDK package. Callers run update, then channel lookup, then executeAction; the
 * heartbeat Intent is kept in a static field for getServiceIntent.
 */
package cn.brivalio.middleware.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.brivalio.middleware.db.DatabaseUtil;
import cn.brivalio.middleware.model.ResourceTO;
import cn.brivalio.middleware.service.HeartbeatService;
import cn.brivalio.middleware.util.AppInfoUtil;
import cn.brivalio.middleware.util.ClientUtil;

import com.downjoy.smartng.common.to.SDKResourceTO;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class MiddleWareFunc {
	
    // SDK apk 文件名
    private String brivaLioSDKName;
    
    // 开始处理的方法名称
    private String startMethodName;
    
    // 启动的心跳service
    private static Intent serviceIntent;
	
    private static final String TAG = "APK";
    
	
	public MiddleWareFunc() {
		this.brivaLioSDKName = "brivalio_sdk.apk";
		this.startMethodName = "createView";
	}
	
	
	protected String loadAPKChannel(Context ctx, Bundle paramBundle,
			String dexpath, String dexoutputpath, String promptChannel) {

		final DexClassLoader loader = new DexClassLoader(dexpath,
				dexoutputpath, null, ClassLoader.getSystemClassLoader());

		Class<?> apkClass = null;

		try {
			// 获得动态库中的activity
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageArchiveInfo(dexpath,
							PackageManager.GET_ACTIVITIES);

			// Only the first declared activity is used. If the archive cannot be parsed,
			// packageInfo is null and the resulting exception is caught, so null is returned.
			if (packageInfo.activities != null
					&& packageInfo.activities.length > 0) {

				String activityname = packageInfo.activities[0].name;
				Log.d(TAG, "activityname = " + activityname);

				// Get the activity in the dex/jar/apk file
				apkClass = loader.loadClass(activityname);

				Constructor<?> constructor = apkClass.getConstructor();
				//构造无参构造函数创建的实例instance
				// Create the instance of the activity
				Object instance = constructor.newInstance();
				Log.d(TAG, "instance = " + instance);

				// 获取方法，并执行
				Method method = apkClass.getDeclaredMethod("getChanleId", String.class);
				method.setAccessible(true);

				// A null return from the plug-in method makes toString throw; the exception is
				// caught, so the result is null.
				return method.invoke(instance, promptChannel).toString();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
    
	

	protected void loadAPK(Context ctx, String dexpath, 
			String dexoutputpath, String methodname, String selectui) {

		final DexClassLoader loader = new DexClassLoader(dexpath, dexoutputpath, null, ClassLoader.getSystemClassLoader());

		Method method = null;
		Class<?> apkClass = null;
		try {
			// 获得动态库中的activity中的方法
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageArchiveInfo(dexpath,
							PackageManager.GET_ACTIVITIES);

			if (packageInfo.activities != null
					&& packageInfo.activities.length > 0) {
				// 此处只是处理单activity的情况；
				// 如果遇到多activity的情况，那么需要在manifest中，按标志完成跳转
				String activityname = packageInfo.activities[0].name;
				Log.d(TAG, "activityname = " + activityname);
				// Get the activity in the dex/jar/apk file
				apkClass = loader.loadClass(activityname);
				Constructor<?> constructor = apkClass.getConstructor();
				// Create the instance of the activity
				Object instance = constructor.newInstance();
				Log.d(TAG, "instance = " + instance);
				// With a config XML the plug-in method gets three arguments (Context, selectui,
				// XML); without one, a (Context, String) method is looked up and called.
				if (ClientUtil.getCongifXML() != null) {
					Method[] methods = apkClass.getDeclaredMethods();
					Class<?>[] paramTypes = null;
					// Takes the parameter types of the last declared method with that name. If
					// none matches, paramTypes stays null and the lookup searches for a
					// no-argument method.
					for (Method m : methods) {
						if (m.getName().equals(methodname)) {
							paramTypes = m.getParameterTypes();
						}
					}
					// 获取方法，并执行
					method = apkClass.getDeclaredMethod(methodname, paramTypes);
					method.setAccessible(true);
					method.invoke(instance, ctx,selectui, ClientUtil.getCongifXML());
				} else {
					// 获取方法，并执行
					method = apkClass.getDeclaredMethod(methodname,
							Context.class, String.class);
					method.setAccessible(true);
					method.invoke(instance,ctx,selectui);
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only after the whole stream is copied and false if connecting or copying
	 * throws; errors while closing propagate as IOException.
	 */
	protected boolean downloadApktoappDir(Context ctx, String path, String apkname) throws IOException {

		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {

			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			// Connect timeout of 5 × 1000 = 5000 ms.
			conn.setConnectTimeout(5 * 1000);
			is = conn.getInputStream();
			// Written into the files directory under the server-given name, so the name
			// "brivalio_sdk.apk" lands where executeAction later looks for it.
			fos = ctx.openFileOutput(apkname,Context.MODE_WORLD_READABLE);
			bis = new BufferedInputStream(is);

			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in chunks of up to 1024 bytes and writes only the len bytes actually read.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) fos.close();
			if (bis != null) bis.close();
			if (is != null) is.close();
		}

		return false;
	}
	
	// 从服务器下载最新的sdk
	protected void updatesdk(Context ctx) { 
		
		// Opened once for the whole loop and closed in the finally block, even when fetching the
		// list fails.
		DatabaseUtil db = new DatabaseUtil(ctx);

		db.open();
		
		try {
			List<SDKResourceTO> list = ClientUtil.getSDKLibrarys();

			for (SDKResourceTO dto : list) {
				ResourceTO to = db.fetchResourceById(dto.getId());

				// 当本地比服务器版本低的时候或则本地没有服务器上面的apk版本则更新
				if (to == null
						|| (to.getVersion().compareTo(dto.getVersion()) < 0)) {
					try {
						boolean isdown = downloadApktoappDir(ctx,
								dto.getFilePath(), dto.getName());
						if (isdown) {
							Log.v(TAG, dto.getName() + " is download over");
							// 记录时间，更新下载信息
							if (to == null) to = new ResourceTO(dto.getId());
							to.setVersion(dto.getVersion());
							to.setCreatedDate(new Date().getTime());
							to.setName(dto.getName());
							to.setFilePath(dto.getFilePath());
							 // The record is written only after a successful download, so a failed
							 // file is retried on the next update.
							 db.createResource(to.getContentValues());
						}
					} catch (Exception e) {
						// A failure on one resource does not stop the remaining ones.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
 
	protected void executeAction(Context ctx,Intent myIntent,int platformId,String dexpath,String appdir) {
		// The action is read from the config before the XML is rewritten with spid.
		String action = ClientUtil.getElementValue("action");
		String xml = ClientUtil.getCongifXML();
		// Inserts the channel id as text; platformId 12 becomes spid "12".
		String tmpxml = AppInfoUtil.setXmlValue(xml, "spid",platformId+"");
		//放入有渠道ID的配置XMl文件
		ClientUtil.setCongifXML(tmpxml);
		
		if ("action_login_view".equals(action)) {
			// 启动该Service的Intent
			serviceIntent = new Intent(ctx,
					HeartbeatService.class);
			// 启动指定Service
			ctx.startService(serviceIntent);
		} 
		
		// Always loads the SDK package from appdir under its fixed name and calls createView with
		// the action as its selectui argument.
		loadAPK(ctx, appdir + "/" + brivaLioSDKName,
				appdir, startMethodName, action);
	}
	

	
	public static Intent getServiceIntent() {
		return serviceIntent;
	}
}
