package stub.channel;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the channel library brivalio_channel.apk (outside code):
 * the numeric id of each channel it knows.
 */
public class ChannelActivity extends Activity {
	private static final Map<String, String> CHANNELS = Map.of("official", "1", "market", "2");

	public String getChanleId(String promptChannel) {
		return CHANNELS.get(promptChannel);
	}
}
