/*
 * Interprets a login reply. isLoginSuccess tests the raw text, and saveLoginInfo parses it with
 * JsonPath into a new UserInfo that replaces SysConfig.currentUser. loginHandler calls the check
 * before the save.
 */
package pub.dat.android.ui.login;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import org.apache.commons.lang3.StringUtils;

import pub.dat.android.sys.SysConfig;
import pub.dat.android.util.UtilJson;

public class HelperLogin {

    static public boolean isLoginSuccess(String msg) {
        // A plain substring test: it matches only when Result is exactly 1 with a comma directly
        // after it and no spaces; a null message gives false.
        return StringUtils.contains(msg, "\"Result\":1,");
    }

    static public void saveLoginInfo(String msg) {
        DocumentContext ctx = JsonPath.parse(msg);
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.isOffline=false;
        newUserInfo.accountId = UtilJson.getLong(ctx, "$.ACC");
        newUserInfo.accountName = UtilJson.getString(ctx, "$.name_acc");
        newUserInfo.rootUrl = UtilJson.getString(ctx, "$.rooturl");
        newUserInfo.clientId = UtilJson.getString(ctx, "$.ClientID");
        newUserInfo.token = UtilJson.getString(ctx, "$.Token");
        newUserInfo.maxShareCount = UtilJson.getInt(ctx, "$.limit.maxsharecount");
        newUserInfo.dpcLimit = UtilJson.getInt(ctx, "$.limit.limit_dpc");
        newUserInfo.memberType = UtilJson.getInt(ctx, "$.limit.mbr_type");
        SysConfig.currentUser = newUserInfo;
    }


}
