/*
 * Keeps local share settings and saved remote hosts in the app database through UtilDB, building
 * each SQL statement as text with quotes doubled by escapeSql. A share is split across two tables:
 * one localshare row holds tag, path, password and flags, and localshare_ext holds one key/value
 * row per extra setting, written by setShareExt and read by getShareExt. saveShare writes both
 * halves, and listShares rebuilds SharingObj values from them, taking the upload, download and
 * delete flags from app-wide settings rather than the stored row. An empty tag or "index.php"
 * resolves to the share whose IsDefault extra is '1'. The nested classes are plain public-field
 * holders.
 */
package pub.dat.android.ui.share;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pub.dat.android.sys.Env;
import pub.dat.android.sys.NotProguard;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilString;

/**
 * Static helpers over the localshare, localshare_ext and remotesharing tables. Every query and
 * insert except those keyed only by host id is scoped to SysConfig.currentUser.accountId.
 */
public class HelperShare {
    public static List shareList = new ArrayList();

    /**
     * Starts as null; createDefaultShare points this at the share it builds, just before saving
     * it.
     */
    public static SharingObj currentShare = null;

    /**
     * Deletes every row of both share tables with no id_acc filter, so shares of all accounts go;
     * createDefaultShare calls this so the default share it saves next is the only one in the
     * table.
     */
    public static void clearLocalShares() {
        UtilDB.execSql("delete from localshare");
        UtilDB.execSql("delete from localshare_ext");
    }

    /**
     * Doubles each single quote so the text can sit inside a '...' SQL literal: O'Neil becomes
     * O''Neil. A null argument becomes the four letters null instead of throwing.
     */
    private static String escapeSql(String text) {
        return String.valueOf(text).replace("'", "''");
    }

    /**
     * Inserts one localshare row, then writes twelve extras through setShareExt, each replacing
     * any earlier value for the same tag and key. Booleans are stored as '1' or '0', and ctime
     * takes the database's local time. No existing row for the tag is removed first, so the caller
     * decides whether an older row must go.
     */
    public static void saveShare(SharingObj share) {
        long accoutId = SysConfig.currentUser.accountId;
        String sql = "insert into localshare (id_acc, tag, path,password, isenabled,isupload,isdownload,isdir,ctime) values ( " +
                accoutId
                + " ,'"
                + escapeSql(share.tag)
                + "','"
                + escapeSql(share.path)
                + "','"
                + escapeSql(share.password)
                + "',"
                + (share.isEnabled ? "1" : "0")
                + " ,"
                + (share.isUpload ? "1" : "0")
                + " ,"
                + (share.isDownload ? "1" : "0")
                + " ,"
                + (share.isDir ? "1" : "0")
                + " , datetime('now','localtime') )";
        UtilDB.execSql(sql);
        // Extras are tied to the share only by account and tag, not by the new row's id.
        setShareExt(share.tag, "Days", String.valueOf(share.days));
        setShareExt(share.tag, "DaysCTime", String.valueOf(share.daysCtime));
        setShareExt(share.tag, "AnonyAccess", share.isAnonyAccess ? "1" : "0");
        setShareExt(share.tag, "DownLimits", String.valueOf(share.downLimits));

        setShareExt(share.tag, "FileNew", share.isFileNew ? "1" : "0");
        setShareExt(share.tag, "FileRename", share.isFileRename ? "1" : "0");
        setShareExt(share.tag, "FileDel", share.isFileDel ? "1" : "0");
        setShareExt(share.tag, "IsDefault", share.isDefault ? "1" : "0");
        setShareExt(share.tag, "TransLAN", share.isTransLan ? "1" : "0");
        setShareExt(share.tag, "TransP2P", share.isTransP2P ? "1" : "0");
        setShareExt(share.tag, "DefaultView", String.valueOf(share.defaultView));
        setShareExt(share.tag, "UploadAutoChangeName", share.uploadAutoChangeName);
    }

    /**
     * Replaces all shares with a single default one. Type 2 gives the /Videos share, type 3 a
     * "Files" share on the given path with upload, download and delete taken from the
     * remote-access settings, and any other type gives /Photos; path is read only for type 3.
     * Example: type 2 yields tag Videos with download on and upload and delete off.
     */
    public static void createDefaultShare(String path, int type) {
        clearLocalShares();
        SharingObj share = new SharingObj();
        share.isDir = true;
        share.isUpload = false;
        share.isDownload = true;
        share.isFileDel = false;
        // The default share gets the default access code from the settings, or a fresh 4-digit
        // one when none is set.
        share.password = UtilDB.getIcon(Env.DefaultAccessCodeKey);
        if (share.password.isEmpty()) {
            share.password = UtilString.randomDigits(4);
        }
        share.path = "/Photos";
        share.tag = "Photos";
        if (type == 2) {
            share.path = "/Videos";
            share.tag = "Videos";
        }
        if (type == 3) {
            share.path = path;
            share.tag = "Files";
            share.isUpload = UtilDB.getIcon(Env.IsAllowRemoteUploadKey).equals("1");
            share.isDownload = UtilDB.getIcon(Env.IsAllowRemoteDownloadKey).equals("1");
            share.isFileDel = UtilDB.getIcon(Env.IsAllowRemoteFMKey).equals("1");
        }

        // Fixed for every type: view 5, anonymous access on, and marked as default so
        // getDefaultShareTag finds this share afterwards.
        share.uploadAutoChangeName = "";
        share.defaultView = 5;
        share.isAnonyAccess = true;
        share.isDefault = true;
        currentShare = share;

        saveShare(share);
    }

    /**
     * Returns the ctime text of the current account's matching share; the tag match ignores case,
     * and an empty tag or index.php means the default share's tag.
     */
    public static String getShareCtime(String tag) {
        String sql = "select ctime from localshare where id_acc=" + SysConfig.currentUser.accountId;
        if (tag.equals("") || tag.equals("index.php")) {
            tag = getDefaultShareTag();
        }
        sql += "  and UPPER(tag)=UPPER('" + String.valueOf(tag).replace("'", "''") + "')";
        return UtilDB.queryString(sql);
    }

    /**
     * Builds one SharingObj per matching localshare row of the current account, folders first and
     * then by path. An empty tag or index.php becomes the default tag only when bGetDefaultIfEmpty
     * is set; otherwise an empty tag lists every share and index.php is matched literally. With
     * bPwdStar a non-empty password field is replaced by eight question marks.
     */
    public static ArrayList listShares(String tag, boolean bPwdStar, boolean bGetDefaultIfEmpty) {

        ArrayList result = new ArrayList();

        String sql = "select tag,path,password,isenabled,isupload,isdownload,isdir, ctime from localshare where id_acc="
                + SysConfig.currentUser.accountId;
        if (tag.equals("") || tag.equals("index.php")) {
            if (bGetDefaultIfEmpty) {
                tag = getDefaultShareTag();
            }
        }
        if (tag.length() > 0) {
            sql += "  and UPPER(tag)=UPPER('" + tag.replace("'", "''") + "')";
        }

        sql += " order by isdir desc, path asc ";

        Cursor cursor = UtilDB.database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SharingObj share = new SharingObj();
            share.tag = cursor.getString(0);
            share.path = cursor.getString(1);
            share.password = cursor.getString(2);
            // Runs before the optional masking below, so maskedPassword is derived from the real
            // password and not from the masked one.
            share.setPassword(share.password);
            if (bPwdStar) {
                share.password = share.password.equals("") ? "" : "????????";
            }
            // The stored value counts as enabled only when its text is exactly '1'.
            share.isEnabled = cursor.getString(3).equals("1");

            // Upload and download come from app-wide settings, not from the row, so every listed
            // share gets the same values apart from the photo and video override below.
            share.isUpload = UtilDB.getIcon(Env.IsAllowRemoteUploadKey).equals("1");
            share.isDownload = UtilDB.getIcon(Env.IsAllowRemoteDownloadKey).equals("1");
            share.isDir = cursor.getString(6).equals("1");

            // Each extra costs one query; the defaults passed to parseIntOrDefault are 31 for Days
            // and DaysCTime, 0 for DownLimits and 5 for DefaultView.
            share.days = UtilString.parseIntOrDefault(getShareExt(share.tag, "Days"), 31);//有效期(天)
            share.daysCtime = UtilString.parseIntOrDefault(getShareExt(share.tag, "DaysCTime"), 31);
            share.isAnonyAccess = UtilString.isStringOne(getShareExt(share.tag, "AnonyAccess"));
            share.downLimits = UtilString.parseIntOrDefault(getShareExt(share.tag, "DownLimits"), 0);

            //分享内添加新文件
            share.isFileNew = UtilString.isStringOne(getShareExt(share.tag, "FileNew"));
            //分享内重命名文件
            share.isFileRename = UtilString.isStringOne(getShareExt(share.tag, "FileRename"));
            //分享内删除文件
            if (share.path.equals("/Photos") || share.path.equals("/Videos")) {
                // Photo and video shares never allow delete or upload, whatever the settings say;
                // download keeps the setting's value.
                share.isFileDel = false;
                share.isUpload = false;
            } else {
                share.isFileDel = UtilString.isStringOne(UtilDB.getIcon(Env.IsAllowRemoteFMKey));
            }

            share.isDefault = UtilString.isStringOne(getShareExt(share.tag, "IsDefault"));
            //共享默认视图
            share.defaultView = UtilString.parseIntOrDefault(getShareExt(share.tag, "DefaultView"), 5);
            //上传文件时自动修改文件名称
            share.uploadAutoChangeName = getShareExt(share.tag, "UploadAutoChangeName");
            // Expiry is not worked out here; every listed share is marked unexpired.
            share.isExpired = false;
            share.isTransLan = UtilString.isStringOne(getShareExt(share.tag, "TransLAN"));
            share.isTransP2P = UtilString.isStringOne(getShareExt(share.tag, "TransP2P"));
            result.add(share);
        }
        cursor.close();
        return result;
    }

    /**
     * True when a current-account share with this tag (the default tag for empty or index.php) has
     * this password, both compared ignoring case. The result is the path column, so a matching
     * share with an empty path still gives false. Example: stored 'ab12', given 'AB12' gives true.
     */
    public static boolean checkSharePassword(String tag, String password) {
        String sql = "select tag,path,password,isenabled,isupload,isdownload,isdir, ctime from localshare where id_acc="
                + SysConfig.currentUser.accountId;
        if (tag.equals("") || tag.equals("index.php")) {
            tag = getDefaultShareTag();
        }
        sql += "  and UPPER(tag)=UPPER('" + String.valueOf(tag).replace("'", "''") + "')";
        sql += "  and UPPER(password)=UPPER('" + String.valueOf(password).replace("'", "''") + "')";

        String r = UtilDB.queryColumn(sql, 1);

        return r.length() > 0;
    }

    /**
     * Reads one extra of the current account; tag and key are both matched ignoring case.
     */
    public static String getShareExt(String tag, String key) {
        String sql = "select value from localshare_ext where id_acc=" + SysConfig.currentUser.accountId;
        sql += "  and UPPER(tag)=UPPER('" + escapeSql(tag) + "')";
        sql += "  and UPPER(key)=UPPER('" + escapeSql(key) + "')";
        return UtilDB.queryString(sql);
    }

    /**
     * Upserts by delete-then-insert, which keeps one row per account, tag and key as long as all
     * writes go through here. The delete matches the key exactly but the tag ignoring case, while
     * the insert stores the tag as given.
     */
    public static void setShareExt(String tag, String key, String value) {
        long accoutId = SysConfig.currentUser.accountId;
        String sql = "delete from localshare_ext ";
        sql += " where id_acc=" + accoutId + "  and UPPER(tag)=UPPER('" + escapeSql(tag) + "') and key='" + escapeSql(key) + "'";
        UtilDB.execSql(sql);

        sql = "insert into localshare_ext(id_acc, tag, key , value, ctime ) values(" + accoutId + ", '" + escapeSql(tag) + "', '" + escapeSql(key)
                + "', '" + escapeSql(value) + "', datetime('now','localtime') )";
        UtilDB.execSql(sql);
    }

    /**
     * Joins the two share tables on account and exact tag to find the share whose IsDefault extra
     * is '1'; unlike the other lookups, this tag match is case-sensitive.
     */
    public static String getDefaultShareTag() {
        String sql = "select a.tag from localshare  a, localshare_ext b where a.id_acc= b.id_acc and a.id_acc="
                + SysConfig.currentUser.accountId;
        sql += "  and a.tag =b.tag  and b.key='IsDefault' and b.value='1'";
        return UtilDB.queryString(sql);
    }

    /**
     * Adds a row for the current account, with the long account id written through %d; nothing
     * checks for an existing row with the same hostid first.
     */
    public static void saveRemoteHost(RemoteHost host) {

        String sql = String.format(
                "insert into remotesharing (id_acc, hostname, hosttag,password, aliasname, hostid) "
                        + "values(%d, '%s', '%s', '%s', '%s', '%s' ) ",
                SysConfig.currentUser.accountId, escapeSql(host.hostName), escapeSql(host.hostTag), escapeSql(host.password),
                escapeSql(host.aliasName), escapeSql(host.hostId));
        UtilDB.execSql(sql);
    }

    public static void deleteRemoteHost(String hostId) {
        String sql = String.format(
                "delete from remotesharing  where  hostid='%s'  ",
                escapeSql(hostId));
        UtilDB.execSql(sql);
    }

    /**
     * Returns the first host listRemoteHosts finds, or null when none; an empty id gives the
     * account's alphabetically first host.
     */
    public static RemoteHost getRemoteHost(String hostId) {
        List list = listRemoteHosts(hostId);
        if (list.size() > 0) {
            return (RemoteHost) list.get(0);
        }

        return null;
    }

    /**
     * An empty hostId lists all of the account's hosts, otherwise only those with that id, sorted
     * by hostname either way. hostId must not be null, since its length is read.
     */
    public static List listRemoteHosts(String hostId) {
        long accountId = SysConfig.currentUser.accountId;
        String sql = hostId.length() > 0 ? " and hostid = '" + escapeSql(hostId) + "'" : "";
        sql = String.format("select hostname, hosttag, password, aliasname, hostid  from remotesharing where id_acc=%d %s order by hostname asc", accountId, sql);

        List hosts = new ArrayList();
        Cursor cursor = UtilDB.database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            RemoteHost host = new RemoteHost();
            host.hostName = cursor.getString(0);
            host.hostTag = cursor.getString(1);
            host.password = cursor.getString(2);
            host.aliasName = cursor.getString(3);
            host.hostId = cursor.getString(4);

            hosts.add(host);
        }
        cursor.close();

        return hosts;
    }

    /**
     * Rewrites name, tag, password and alias of every row with the host's id; the id itself is the
     * key and is left unchanged.
     */
    public static void updateRemoteHost(RemoteHost host) {
        String sql = String.format("update remotesharing set hostname='%s' , hosttag='%s', password='%s', aliasname='%s'  where  hostid='%s'  ",
                escapeSql(host.hostName), escapeSql(host.hostTag), escapeSql(host.password), escapeSql(host.aliasName),
                escapeSql(host.hostId));
        UtilDB.execSql(sql);
    }

    //获取缩略图保存路径
    public static String getThumbnailPath(String tag, String path, long size) {
        // Any change to the tag, path or size gives a new name, so a file whose size changed never
        // reuses an old thumbnail. Example: "Photos|/a.jpg|1000" is hashed to an int. The hash may
        // be negative, giving names such as "-42.bmp".
        String fName = String.format("%s|%s|%d", tag, path, size);
        fName = Integer.toString(fName.hashCode()) + ".bmp";
        fName = UtilString.appendPath(Env.getCacheDir(), fName);

        return fName;
    }

    //获取分享信息JSON结构
    @NotProguard
    public static class GetShareInfoJson {
        public String tag = "";
        public String pass = "";
        public int isweb = 0;
    }

    //准备上传信息JSON结构
    @NotProguard
    public static class PreparingUploadInfo {
        public String Targets = "";
        public String LocalRootPath = "";
        public String RemoteSaveRootPath = "";
    }

    @NotProguard //正在传输的文件信息JSON结构
    public static class WorkingItem {
        public long Size = 0;
        public boolean IsDir = false;
        public String Path = "";
        public String PathSave = "";
    }

    //正在传输的文件上传信息JSON结构
    @NotProguard
    public static class UploadTaskInfo {
        public String Session = "";
        public String ClientID1 = "";
        public String ClientID2 = "";
        public ArrayList<WorkingItem> FileList = new ArrayList<WorkingItem>();
    }

    //分享信息JSON结构
    @NotProguard
    public static class SharingObjJson {
        public String tag = "";
        public String tagURL = "";
        public String path = "";
        public String uri = "";
        public String password = "";
        public int isreadonly = 1;
        public int isenabled = 1;
        public int isupload = 0;
        public int isdownload = 1;
        public int isdir = 1;
        public int isDefault = 0;///是否是默认分享
        public int isTranLAN = 1;///是否使用局域网传输数据
        public int isTranP2P = 1; ///是否使用P2P传输协议
        // /右键管理信息
        public int rdm_enable = 1;//是否启用右键菜单
        public int rdm_readonly = 0;
        public int isfilenew = 0;//是否启用添加新文件
        public int isfilerename = 0;//是否启用重命名文件
        public int isfiledel = 0;//是否启用删除文件

        public int downlimits = 0; //下载次数限制
        public int isanonyaccess = 1; //是否允许匿名访问
        public int days = 31; //有效期(天)
        public int daysctime = 0;
        public int iExpired = 0; //是否超过有效期
        public int DefaultView = 5;//分享默认视图
        public String UploadAutoChangeName = ""; //上传文件时自动修改文件名称

        /**
         * Fills only tag, path, isdir, password, the permission flags, the default view, the
         * rename rule and anonymous access; all other fields keep their initial values. Upload,
         * download and delete come from app-wide settings, as in listShares.
         */
        public void CopyFrom(SharingObj share) {
            tag = share.tag;
            path = share.path;
            isdir = share.isDir ? 1 : 0;
            isupload = UtilDB.getIcon(Env.IsAllowRemoteUploadKey).equals("1") ? 1 : 0;
            isdownload = UtilDB.getIcon(Env.IsAllowRemoteDownloadKey).equals("1") ? 1 : 0;
            isfiledel = UtilDB.getIcon(Env.IsAllowRemoteFMKey).equals("1") ? 1 : 0;
            password = share.password;

            UploadAutoChangeName = share.uploadAutoChangeName;
            DefaultView = share.defaultView;
            isanonyaccess = share.isAnonyAccess ? 1 : 0;

            // Photo and video shares are always download-only
            if (this.path.equals("/Videos") || this.path.equals("/Photos")) {
                this.isupload = 0;
                this.isdownload = 1;
                this.isfiledel = 0;
            }
        }
    }

    //分享基础数据缓存对象
    public static class SharingObj {
        public String tag = "";
        public String displayName = "";
        public String uri = "";
        public String path = "";
        public String remark = "";
        public String note = "";

        public String password = "";
        public String maskedPassword = "";
        public boolean isReadOnly = true;
        public boolean isEnabled = true;

        public boolean isUpload = false;
        public boolean isDownload = true;
        public boolean isDir = true;
        public boolean isDefault = false;///是否是默认分享

        public boolean isTransLan = true;///是否使用局域网传输数据
        public boolean isTransP2P = true;

        public boolean isPreview = true;
        public boolean isDownloadOnly = false;

        //右键管理信息
        //是否可添加新文件
        public boolean isFileNew = false;
        //是否可重命名文件
        public boolean isFileRename = false;
        //是否可删除文件
        public boolean isFileDel = false;

        //下载次数限制
        public int downLimits = 0;

        //是否允许匿名访问
        public boolean isAnonyAccess = true;
        //有效期(天)
        public int days = 31;
        public int daysCtime = 0;
        //是否超过有效期
        public boolean isExpired = false;

        //分享默认视图
        public int defaultView = 5;
        //上传文件时自动修改文件名称
        public String uploadAutoChangeName = "";

        /**
         * Keeps the real password and sets maskedPassword to six question marks when it is
         * non-empty, or to empty otherwise; txt must not be null.
         */
        public void setPassword(String txt) {
            password = txt;
            maskedPassword = txt.length() > 0 ? "??????" : "";
        }
    }

    public static class RemoteHost {
        public String hostId = "";
        public String hostName = "";
        public String hostTag = "";
        public String password = "";
        public String aliasName = "";

        /**
         * Gives the alias in parentheses, a space, then a web address with hostName as the first
         * label of the host and hostTag as the path; with no alias the text starts with that
         * space.
         */
        public String getDisplayUrl() {
            return String.format("%s https://%s.service.example/%s"
                    , aliasName.length() > 0 ? "(" + aliasName + ")" : ""
                    , hostName, hostTag);
        }
    }

    @NotProguard
    public static class Trans2_FS_00_CallStart_Mg {
        public String Targets = "";
        public String Session = "";
        public String RemotePathRoot = "";
    }

    @NotProguard
    public static class BuildIcon2 {
        public int size = 48;
        public String[] fileList;
    }

    @NotProguard
    public static class BackupAsset {
        public int assetType = 0;
        public String filePath = "";
        public long fileSize = 0;
        public String filePathSave = "";
    }

    @NotProguard
    public static class CheckBackupDataFromRemoteHostInfo {
        public String IsProcessOnBridge = "YES";
        public String PathRoot = "";
        public String PathSub = "";
        /**
         * Starts null, unlike FileList in UploadTaskInfo, which starts as an empty list.
         */
        public ArrayList<BackupAsset> ListData;
    }
}
