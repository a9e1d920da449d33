/*
 * Stores and reads contacts in the contactperson table. Writes build SQL text with String.format,
 * pass every string value through escapeSql, and run it with UtilDB.execSql. Inserts tag each row
 * with the current account id. Reads run a rawQuery limited to the current account, and
 * findContact takes the first row of that query.
 */
package pub.dat.android.ui.contact;

import android.database.Cursor;

import java.util.ArrayList;

import pub.dat.android.sys.NotProguard;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilString;

public class HelperContact {

    @NotProguard
    public static class ContactPerson {
        public String uuid_cp = "";
        public String cpname = "";
        public String cpmail = "";
        public String cpmobile = "";
        public String aliasname = "";
        public String accesscode = "";

        public String getDisplayName(){
            // For example, alias Bob and mail m give "(Bob) m". An empty or null alias gives just
            // the mail.
            if(UtilString.isNullOrEmpty(this.aliasname)){
                return this.cpmail;
            }
            return String.format("(%s) %s", this.aliasname, this.cpmail);
        }
    }

    // Doubles single quotes so the value can sit safely inside an SQL string literal.
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. Null stays null, which the %s formats below then
        // print as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public static void insertContact(ContactPerson cp) {
        // The account id is formatted with %d as a number, so it needs no quoting.
        String sql = String.format("insert into contactperson (id_acc, uuid_cp, cpname,cpmail, cpmobile, aliasname,accesscode) values(%d, '%s', '%s', '%s', '%s', '%s' ,'%s')",
                SysConfig.currentUser.accountId , escapeSql(cp.uuid_cp), escapeSql(cp.cpname), escapeSql(cp.cpmail), escapeSql(cp.cpmobile), escapeSql(cp.aliasname), escapeSql(cp.accesscode));
        UtilDB.execSql(sql);
    }

    public static  void deleteContact(String uuid){
        // Rows are matched by uuid alone, with no account filter.
        String sql = String.format("delete from contactperson where uuid_cp='%s'  ", escapeSql(uuid));
        UtilDB.execSql(sql);
    }

    public static void updateContact(ContactPerson cp){
        // Every column except uuid_cp and id_acc is overwritten. The row is matched by uuid alone.
        String sql = String.format("update contactperson set  cpname='%s', cpmail='%s', cpmobile='%s', aliasname='%s',accesscode='%s'  where  uuid_cp='%s'",
        escapeSql(cp.cpname), escapeSql(cp.cpmail), escapeSql(cp.cpmobile), escapeSql(cp.aliasname), escapeSql(cp.accesscode), escapeSql(cp.uuid_cp));
        UtilDB.execSql(sql);
    }

    public static ContactPerson findContact(String uuid) {
        ArrayList<ContactPerson> list = queryContacts(uuid);
        // With several matches, the first row in aliasname, cpmail order is returned. With none,
        // the result is null.
        if(list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    public static ArrayList<HelperContact.ContactPerson> queryContacts(String uuid) {
        ArrayList<HelperContact.ContactPerson> list = new ArrayList<>();
        // A null or empty uuid lists every contact of the current account.
        boolean allContacts = UtilString.isNullOrEmpty(uuid);
        String sql = "select uuid_cp,cpname,cpmail,cpmobile,aliasname,accesscode from contactperson where id_acc="
                + SysConfig.currentUser.accountId
                + (allContacts ? "" : " and uuid_cp = ?")
                + " order by aliasname, cpmail asc";
        // The uuid is bound to the ? placeholder. When there is no placeholder, null selection
        // arguments are passed.
        Cursor cur = UtilDB.database.rawQuery(sql, allContacts ? null : new String[]{uuid});

        while (cur.moveToNext()) {
            ContactPerson cp = new ContactPerson();
            // Column indexes follow the order of the select list above.
            cp.uuid_cp = cur.getString(0);
            cp.cpname = cur.getString(1);
            cp.cpmail = cur.getString(2);
            cp.cpmobile = cur.getString(3);
            cp.aliasname = cur.getString(4);
            cp.accesscode = cur.getString(5);

            list.add(cp);
        }
        cur.close();
        return list;
    }

}
