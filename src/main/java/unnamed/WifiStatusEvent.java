package unnamed;

import android.content.Intent;

/**
 * A Wi-Fi broadcast as its subscribers receive it.
 */
public class WifiStatusEvent {

    public Intent intent;

    public WifiStatusEvent(Intent intent) {
        this.intent = intent;
    }
}
