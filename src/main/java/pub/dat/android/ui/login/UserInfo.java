/*
 * Holds the signed-in user's account, server and limit fields as plain public fields; the defaults
 * describe an offline user with account id 0 and upc 1.
 */
package pub.dat.android.ui.login;

/**
 * The signed-in user, filled from the bridge's LoginResult (HelperLogin.saveLoginInfo) or made by the offline login.
 */
public class UserInfo {
    public boolean isOffline = true;
    public long accountId = 0;
    public String accountName = "";
    public String rootUrl = "";
    public String clientId = "";
    public String token = "";
    public int maxShareCount = 0;
    public int dpcLimit = 0;
    public int memberType = 0;
    public int upc = 1;
    public String handshakeData = "";
}
