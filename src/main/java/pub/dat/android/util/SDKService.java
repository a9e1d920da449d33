/*
 * IntentService whose handler creates a new shared bridge, gives it the local address list from
 * UtilIP and starts it. The static helpers forward to that bridge, and they do nothing or return
 * empty text while it is null.
 */
package pub.dat.android.util;

import android.app.IntentService;
import android.content.Intent;

import sdk.WormholeBridge;

public class SDKService extends IntentService {
    public SDKService() {
        super("SDKService");
    }
    public static WormholeBridge bridge;

    public static String encrypt(String data) {
        String res = "";
        if (bridge != null) {
            res = bridge.encypt(data);
        }
        return res;
    }

    public static void setBridgeIps(String ips) {
        if (bridge != null) {
            bridge.setips(ips);
        }
    }




    @Override
    public void onHandleIntent(Intent intent) {

        bridge = new WormholeBridge();
        setBridgeIps(UtilIP.getLocalIps());
        bridge.start();

    }
}
