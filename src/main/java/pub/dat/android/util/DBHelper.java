/*
 * Opens the app's SQLite file through SQLiteOpenHelper. On first creation it builds a person table
 * seeded with two rows, and an upgrade only logs.
 */
package pub.dat.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The caller picks the schema version; a value above the stored one triggers onUpgrade.
     */
    public DBHelper(Context context, int version) {
        super(context, "datpub.dat", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("TAG", "DBHelper onCreate()");

        String tb= "create table person( _id integer primary key autoincrement, name varchar, age int)";
        db.execSQL(tb);

        db.execSQL("insert into person(name,age) values('章散',25)");
        db.execSQL("insert into person(name,age) values('李四',30)");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("TAG", "DBHelper onUpgrade()");
    }
}
