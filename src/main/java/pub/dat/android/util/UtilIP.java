/*
 * Gathers the Wi-Fi address and the first non-loopback, non-link-local interface address and
 * formats them as a list of /24 ranges. getWifiIp reads Env.AppContext, so it must be set first.
 */
package pub.dat.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import pub.dat.android.sys.Env;

public class UtilIP {

    public static String getLocalIps() {
        String res = "";
        String wifi = getWifiIp();
        String lo = getLocalAddress();

        if (wifi == null && lo == null) {
            return res;
        }
        if (wifi != null) {
            res += wifi + "/24" + ",";
        }
        if (lo != null) {
            res += lo + "/24" + ",";
        }
        return res;
    }

    public static String getWifiIp() {
        String ip = null;
        WifiManager wifiManager = (WifiManager) Env.AppContext.getSystemService(Context.WIFI_SERVICE);
        // Null when Wi-Fi is off. Otherwise the address comes as an int from the current
        // connection info.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = intToIp(wifiInfo.getIpAddress());
        }
        return ip;
    }


    /**
     * 获取第一个非回环、非链路本地的IP地址字符串。
     */
    public static String getLocalAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将整数形式的IP地址转换为0.0.0.0形式
     */
    public static String intToIp(int i) {
        // The lowest byte holds the first octet. Example: 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


}
