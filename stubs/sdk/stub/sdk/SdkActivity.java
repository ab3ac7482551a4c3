package stub.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the platform SDK brivalio_sdk.apk (sign-in and billing, not rebuilt):
 * login signs a guest in (code 1000, userid, ticket); pay answers unpaid (code 1001).
 * The answer is the extras of the intent it starts for result; the host hands it back.
 */
public class SdkActivity extends Activity {

	public void createView(Context ctx, String action, String xml) {
		Intent answer = new Intent(action);
		if ("action_login_view".equals(action)) {
			String ticket = UUID.randomUUID().toString();
			answer.putExtra("code", 1000).putExtra("userid", "guest-" + ticket.substring(0, 8)).putExtra("ticket", ticket);
		} else {
			answer.putExtra("code", 1001);
		}
		((Activity) ctx).startActivityForResult(answer, 1);
	}
}
