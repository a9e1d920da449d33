/*
 * The body of the Login envelope sent through MsgManager, with device and source fixed to Android
 * and the version read from Env at construction.
 */
package pub.dat.android.ui.login;

import pub.dat.android.sys.Env;
import pub.dat.android.sys.NotProguard;

@NotProguard
public class LoginAccount
{

    public String Id_acc= "";
    public String Password = "";
    public String Device = "Android";
    public String isCheckAccOnly = "0";
    public boolean Relogin= false;
    public String Version=Env.AppVersion;
    public String Source = "Android";

    static public boolean isAutoRelogin= false;
    /**
     * Process-wide flag: set true after an online login succeeds and false for offline use.
     */
    static public boolean isStartCheckToken = false;

    public LoginAccount()
    {
    }
    public LoginAccount(String id_acc, String password)
    {
        Id_acc = id_acc;
        Password = password;
    }

}
