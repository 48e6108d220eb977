package unnamed;

import android.content.Intent;

/**
 * Posted by WifiStateReceiver for every Wi-Fi broadcast; WifiStatusEvent subscribers get it.
 */
public class WifiBroadcastEvent extends WifiStatusEvent {

    public WifiBroadcastEvent(Intent intent) {
        super(intent);
    }
}
