/*
 * Keeps one app-wide SQLite connection in static fields and offers schema setup, single-value
 * queries and a key/value store in the icons table. init must run first: it opens the database
 * through DBHelper and then calls createTables. Every other method uses the static database field,
 * which stays null until then. The icon methods build SQL text by concatenation, pass each value
 * through escapeSql, and read results back through queryString.
 */
package pub.dat.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UtilDB {


    /**
     * Set only by init and shared by every caller in the process.
     */
    public static DBHelper helper;
    public static SQLiteDatabase database;

    /**
     * The version is fixed at 1, so DBHelper.onCreate runs only when the file is first created.
     * createTables then runs on each init, guarded by its own flag.
     */
    public static void init(Context context) {
        helper = new DBHelper(context, 1);
        database = helper.getWritableDatabase();
        createTables();
    }


    //该函数的功能是根据key获得icon，如果不存在则写入去容。
    public static String getOrInsertIcon(String key, String value) {
        // getIcon returns empty text when no row matches, so an empty stored value is treated like
        // a missing key and is overwritten. Example: key a absent with value x stores the pair and
        // returns x.
        String icon = getIcon(key);
        if (icon.equals("")) {
            putIcon(key, value);
            icon = value;
        }
        return icon;
    }

    /**
     * A process-wide guard, set only after every statement succeeds. A failure part way leaves it
     * false, so the next call retries, and IF NOT EXISTS makes the repeated statements harmless.
     */
    public static boolean tablesCreated = false;

    public static void createTables() {

        if (tablesCreated) {
            return;
        }

        {
            // The primary key uses NOCASE collation, so keys that differ only in letter case
            // collide on insert.
            String sql = "" +
                    "CREATE TABLE if not exists  [icons](  " +
                    "[key] VARCHAR2(512) NOT NULL UNIQUE,   " +
                    "[value] TEXT,   " +
                    "PRIMARY KEY([key] COLLATE[NOCASE])" +
                    ");  ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_icons_key] ON" +
                    "[icons] " +
                    "([key] COLLATE [NOCASE]); ";
            database.execSQL(sql);
        }

        {
            // Like the tables below, items has no key or constraints. SQLite reads declared types
            // such as VARCHAR2(300), BIGINT(20) or DATETIME only for type affinity and ignores the
            // lengths, so no size limit is enforced.
            String sql = "" +
                    "CREATE TABLE if not exists [items] (  " +
                    "[type] INT,   " +
                    "[path] VARCHAR2(300),   " +
                    "[ctime] DATETIME   " +
                    ");  ";
            database.execSQL(sql);
        }

        {
            // A compound index on type, then path compared case-insensitively. It serves lookups
            // by type alone or by type and path.
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_items_path] ON" +
                    "[items] " +
                    "([type], [path] COLLATE [NOCASE]); ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    "CREATE TABLE if not exists [localshare] (  " +
                    "[id_acc] BIGINT(20),  " +
                    "[tag] VARCHAR2(30),   " +
                    "[path] VARCHAR2(1024),   " +
                    "[password] VARCHAR2(30),   " +
                    "[isenabled] INT(1),   " +
                    "[isupload] INT(1),   " +
                    "[isdownload] INT(1),   " +
                    "[isdir] INT(1),   " +
                    "[ctime] DATETIME   " +
                    ");  ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_id_acc]  ON " +
                    "[localshare]" +
                    "([id_acc]); ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_tag]  ON " +
                    "[localshare]" +
                    "([tag]); ";
            database.execSQL(sql);
        }

        {
            /*** 已共享文件和文件夹的扩展性数据表*/
            String sql = "" +
                    "CREATE TABLE if not exists [localshare_ext] (  " +
                    "[id_acc] BIGINT(20),  " +
                    "[tag] VARCHAR2(30),   " +
                    "[key] VARCHAR2(50),   " +
                    "[value] VARCHAR2(200),   " +
                    "[ctime] DATETIME   " +
                    ");  ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_id_acc]  ON " +
                    "[localshare_ext]" +
                    "([id_acc]); ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_tag]  ON " +
                    "[localshare_ext]" +
                    "([tag]); ";
            database.execSQL(sql);
        }

        {
            /** 共享日志记录 */
            String sql = "" +
                    "CREATE TABLE if not exists [localshare_log] (  " +
                    "[id_log] BIGINT(20),  " +
                    "[id_acc] BIGINT(20),  " +
                    "[username] VARCHAR2(30),   " +
                    "[operation] VARCHAR2(50),   " +
                    "[target] VARCHAR2(200),   " +
                    "[ctime] DATETIME   " +
                    ");  ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_id_log]  ON " +
                    "[localshare_log]" +
                    "([id_log]); ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    " CREATE INDEX if not exists" +
                    "[idx_id_ctime]  ON " +
                    "[localshare_log]" +
                    "([ctime]); ";
            database.execSQL(sql);
        }

        {
            /** 其它主机远程登陆的记录 */
            String sql = "" +
                    "CREATE TABLE if not exists [remotesharing] (  " +
                    "[id_acc] BIGINT(20),   " +
                    "[hostid] VARCHAR2(50),   " +
                    "[hostname] VARCHAR2(50),   " +
                    "[hosttag] VARCHAR2(50),   " +
                    "[password] VARCHAR2(50),   " +
                    "[aliasname] VARCHAR2(30)   " +
                    ");  ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    "CREATE TABLE if not exists [contactperson] (  " +
                    "[id_acc] BIGINT(20),  " +
                    "[uuid_cp] VARCHAR2(50),   " +
                    "[cpname] VARCHAR2(50),   " +
                    "[cpmail] VARCHAR2(50),   " +
                    "[cpmobile] VARCHAR2(30),   " +
                    "[aliasname] VARCHAR2(30),   " +
                    "[accesscode] VARCHAR2(30)   " +
                    ");  ";
            database.execSQL(sql);
        }

        {
            String sql = "" +
                    "CREATE TABLE if not exists [cpmsg] (  " +
                    "[uuid_cps] VARCHAR2(50),   " +
                    "[cpwith] VARCHAR2(50),   " +
                    "[cpsender] VARCHAR2(50),   " +
                    "[msgcontent] TEXT,   " +
                    "[msgtype] INT(1),   " +
                    "[msgtime] DATETIME   " +
                    ");  ";
            database.execSQL(sql);
        }


        tablesCreated = true;
    }


    /**
     * Returns column 0 of the first result row, or empty text when the query yields no rows.
     */
    public static String queryString(String sql) {
        return queryColumn(sql, 0);
    }

    /**
     * colNo is zero-based, and the loop stops after the first row, so later rows are ignored. A
     * NULL cell yields null from getString rather than empty text.
     */
    public static String queryColumn(String sql, int colNo) {
        Cursor cr = database.rawQuery(sql, null);
        String res = "";
        while (cr.moveToNext()) {
            res = cr.getString(colNo);
            break;
        }
        cr.close();
        return res;
    }

    /**
     * Runs the given text as one statement, with no escaping or parameters. It returns no rows.
     */
    public static void execSql(String query) {
        database.execSQL(query);
    }


    // 转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String s) {
        // Example: O'Neil becomes O''Neil. A null input stays null, and the callers' string
        // concatenation turns it into the text null.
        return s == null ? null : s.replace("'", "''");
    }


    public static void deleteIcon(String key) {
        String sql = "delete from icons where `key`='" + escapeSql(key) + "'";
        database.execSQL(sql);
    }


    public static String getIcon(String key) {
        String sql = "select value from icons where `key`='" + escapeSql(key) + "' ";
        return queryString(sql);
    }

    /**
     * Returns the stored value when one is found. Otherwise it returns the supplied value and
     * writes it only when save is true; for example, key absent with value x and save false
     * returns x and leaves the table unchanged.
     */
    public static String getIconOrSave(String key, String value, boolean save) {
        String res = value;
        String sql = "select value from icons where `key`='" + escapeSql(key) + "' ";
        String val = queryString(sql);
        if (val.length() == 0) {
            if (save) {
                putIcon(key, value);
            }
        } else {
            res = val;
        }
        return res;
    }

    public static void putIcon(String key, String value) {
        // Deleting first turns the insert into a replace for an existing key. The two statements
        // run separately, not in one transaction.
        deleteIcon(key);
        String sql = "insert into icons (`key`,`value`) values( " +
                "" +
                "'" + escapeSql(key) + "'" +
                ", " +
                "'" + escapeSql(value) + "' ) ";
        database.execSQL(sql);
    }


}
