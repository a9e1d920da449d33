/*
 * Keeps the signed-in user and the login and main activities as static fields shared across the
 * app, and turns the user's member type into a display string. The resource lookups go through
 * Env.AppContext, so it must be set before getMemberTypeLabel is called.
 */
package pub.dat.android.sys;

import pub.dat.android.MainActivity;
import pub.dat.android.R;
import pub.dat.android.ui.login.LoginActivity;
import pub.dat.android.ui.login.UserInfo;

public class SysConfig {
    /**
     * Stays null until sign-in sets it; Env.getDataDir and RemoteClient dereference it without a
     * null check.
     */
    public static UserInfo currentUser = null;

    public static String getMemberTypeLabel() {
        if(currentUser==null) return "";

        String _mbr_type = "";

        // Codes 0, 2, 3 and 4 get their own strings; 1 and any other value fall to the default
        // label.
        switch (currentUser.memberType) {
            case 0:
                _mbr_type = Env.AppContext.getApplicationContext().getString(R.string.mbr_type_free);
                break;
            case 2:
                _mbr_type = Env.AppContext.getApplicationContext().getString(R.string.mbr_type_std);
                break;
            case 3:
                _mbr_type = Env.AppContext.getApplicationContext().getString(R.string.mbr_type_adv);
                break;
            case 4:
                _mbr_type = Env.AppContext.getApplicationContext().getString(R.string.mbr_type_exp);
                break;
            default:
                _mbr_type = Env.AppContext.getApplicationContext().getString(R.string.mbr_type_ano);
                break;
        }

        return _mbr_type;
    }

    public static LoginActivity loginActivity;
    public static MainActivity mainActivity;
}
