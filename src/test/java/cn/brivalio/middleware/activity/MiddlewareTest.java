/*
 * Robolectric tests that drive the middleware from the game's MainActivity through its buttons.
 * Each test builds BrivaLioMiddleWareActivity from the intent the game starts for result, then
 * checks results, toasts, started services and StubServer's set of live tickets. ClientUtil keeps
 * its XML and ticket in static fields and StubServer.alive is static, so state carries from one
 * test to the next; each test rebuilds the configuration by setting up MainActivity. One HTTP
 * server serving target/apk is started for the whole class and stopped after the last test.
 */
package cn.brivalio.middleware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;

import cn.brivalio.middleware.service.HeartbeatService;
import cn.brivalio.middleware.util.AppInfoUtil;
import cn.brivalio.middleware.util.ClientUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MiddlewareTest {
	private static HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// The server must be up before any test, since heartbeat, logout and the library list
		// reach it over HTTP at SERVER_URL.
		server = StubServer.start(new File("target/apk"));
	}

	@AfterClass
	public static void stopServer() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private Button button(MainActivity main, int index) {
		// Walks the layout by position: the first child of the content frame holds a group whose
		// children are the buttons. Indexes 0, 1 and 2 are login, pay and exit, as the first test
		// checks, so reordering MainActivity's layout breaks these lookups.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) ((ViewGroup) scroll.getChildAt(0)).getChildAt(index);
	}

	// the game's button starts the middleware for result
	private BrivaLioMiddleWareActivity tap(MainActivity main, int index) {
		button(main, index).performClick();
		// The click only records the start in Robolectric's shadow, so the activity is built by
		// hand from that recorded intent; setup takes it through create, start and resume.
		return Robolectric.buildActivity(BrivaLioMiddleWareActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
	}

	// runs the update thread's message until the SDK stand-in starts its answer, or the time is up
	private Intent answer(BrivaLioMiddleWareActivity mw, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms and idles the main looper each time, so that messages posted from a
		// background thread run on the test thread. peek leaves the entry in place; get below
		// removes it.
		while (shadowOf(mw).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		IntentForResult started = shadowOf(mw).getNextStartedActivityForResult();
		// null means nothing was started before the deadline, which the unknown-channel test
		// expects.
		return started == null ? null : started.intent;
	}

	// the host hands the SDK's answer to the middleware, and the middleware's result to the game
	private void handBack(MainActivity main, BrivaLioMiddleWareActivity mw, Intent answer) {
		// The answer is both the request intent to match and the result data, with RESULT_OK. The
		// middleware must finish itself on receiving it.
		shadowOf(mw).receiveResult(answer, Activity.RESULT_OK, answer);
		assertTrue(mw.isFinishing());
		// Passes the middleware's result code and intent to the game, matched on the intent the
		// game started it with.
		shadowOf(main).receiveResult(mw.getIntent(), shadowOf(mw).getResultCode(), shadowOf(mw).getResultIntent());
	}

	@Test
	public void startShowsThreeButtonsAndKeepsAppInfo() {
		// Clears the config left by earlier tests, so the check below shows that MainActivity's
		// start sets promptChannel.
		ClientUtil.setCongifXML(null);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("百度登录", button(main, 0).getText());
		assertEquals("百度支付", button(main, 1).getText());
		assertEquals("退出", button(main, 2).getText());
		assertEquals("official", ClientUtil.getElementValue("promptChannel"));
	}

	@Test
	public void loginReachesSdkWithSpidAndToastsUser() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		BrivaLioMiddleWareActivity mw = tap(main, 0);
		Intent answer = answer(mw, 30000);
		assertEquals("action_login_view", answer.getAction());
		assertEquals("1", ClientUtil.getElementValue("spid"));
		// The service start is checked before the answer is handed back, so login must start
		// HeartbeatService by then.
		assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		handBack(main, mw, answer);
		// The game toasts the code and the user id joined by a colon, e.g. 1000:guest-1a2b3c4d.
		assertEquals("1000:" + answer.getStringExtra("userid"), ShadowToast.getTextOfLatestToast());
		// The heartbeat sends only a stored ticket, so handing back the answer must have stored
		// its ticket in ClientUtil.
		ClientUtil.heartbeat();
		assertTrue(StubServer.alive.contains(answer.getStringExtra("ticket")));
	}

	@Test
	public void payToastsUnpaidCode() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		BrivaLioMiddleWareActivity mw = tap(main, 1);
		Intent answer = answer(mw, 30000);
		assertEquals("action_pay_view", answer.getAction());
		handBack(main, mw, answer);
		// For pay, the toast is the code alone.
		assertEquals("1001", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownChannelLeavesSdkUncalled() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		button(main, 0).performClick();
		// The config is changed after the click but before the middleware is built, so the game's
		// intent is kept while the middleware sees the channel nowhere.
		ClientUtil.setCongifXML(AppInfoUtil.setXmlValue(ClientUtil.getCongifXML(), "promptChannel", "nowhere"));
		BrivaLioMiddleWareActivity mw = Robolectric.buildActivity(BrivaLioMiddleWareActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		assertNull(answer(mw, 5000));
		assertNull(ClientUtil.getElementValue("spid"));
	}

	@Test
	public void exitStopsHeartbeatAndDropsTicket() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		BrivaLioMiddleWareActivity mw = tap(main, 0);
		Intent answer = answer(mw, 30000);
		handBack(main, mw, answer);
		String ticket = answer.getStringExtra("ticket");
		// Putting the ticket in alive first lets its removal show that logout reached the server.
		ClientUtil.heartbeat();
		assertTrue(StubServer.alive.contains(ticket));
		button(main, 2).performClick();
		assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(StubServer.alive.contains(ticket));
		ClientUtil.heartbeat();
		// A second heartbeat would add a still-stored ticket back, so its absence shows the ticket
		// was cleared.
		assertFalse(StubServer.alive.contains(ticket));
	}

	@Test
	public void backReturnsCode1004() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		BrivaLioMiddleWareActivity mw = tap(main, 0);
		// Back before any answer gives RESULT_OK with code 1004 in the result intent, not
		// RESULT_CANCELED.
		mw.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(mw).getResultCode());
		assertEquals(1004, shadowOf(mw).getResultIntent().getIntExtra("code", 0));
		answer(mw, 30000); // lets the update thread finish
	}

	@Test
	public void heartbeatSendsStoredTicket() throws Exception {
		// The ticket is set directly, so the service's first, immediate run sends it; the loop
		// waits up to 10 s for the server to record it.
		ClientUtil.setTicket("heartbeat-ticket");
		ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class).create();
		long end = System.currentTimeMillis() + 10000;
		while (!StubServer.alive.contains("heartbeat-ticket") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Destroying cancels the timer, so it stops sending into later tests.
		service.destroy();
		assertTrue(StubServer.alive.contains("heartbeat-ticket"));
	}

	@Test
	public void updateDownloadsMissingOrNewerLibraryOnly() throws Exception {
		MiddleWareFunc func = new MiddleWareFunc();
		File local = new File(app.getFilesDir(), "brivalio_sdk.apk");
		File served = new File("target/apk/brivalio_sdk.apk");
		// The first call must leave a local copy, as the delete below asserts. After the delete, a
		// second call with an unchanged server version must not download again, so the choice
		// rests on the stored record rather than on the file.
		func.updatesdk(app);
		assertTrue(local.delete());
		func.updatesdk(app);
		assertFalse(local.exists());
		// StubServer reports the last-modified time as the version, so moving it 2000 ms later
		// makes the third call download.
		assertTrue(served.setLastModified(served.lastModified() + 2000));
		func.updatesdk(app);
		assertTrue(local.exists());
	}

	@Test
	public void enbEncryptsWithSecretKey() throws Exception {
		// Setting up MainActivity loads the config whose key the decryption below expects; the
		// middleware activity is only constructed, not set up.
		Robolectric.setupActivity(MainActivity.class);
		BrivaLioMiddleWareActivity mw = Robolectric.buildActivity(BrivaLioMiddleWareActivity.class).get();
		String secret = mw.Enb("player-1");
		// Uses the same DES/ECB/PKCS5 settings and Base64 flag as YunLibraryHelper.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec("YOUR_SECRET_KEY".getBytes("UTF-8"))));
		assertEquals("player-1", new String(cipher.doFinal(Base64.decode(secret, Base64.NO_WRAP)), "UTF-8"));
		// Different inputs must give different ciphertexts.
		assertNotEquals(secret, mw.Enb("player-2"));
	}
}
