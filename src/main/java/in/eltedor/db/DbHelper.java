/*
 * Creates and migrates the SQLite database behind DbUtils at schema version 4. It holds three
 * tables: ruleTab for address strings, vpn_line_rule for rule files keyed by URL, and verify_fail
 * for failed payment verification records. onCreate builds all three at once, while onUpgrade adds
 * only the tables an older version lacks. Both paths share the private table helpers, and since
 * those use create-if-not-exists, running them twice does no harm.
 */
package in.eltedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.eltedor.common.util.LogUtil;

/**
 * 规则文件的数据库创建辅助类
 *
 * @see DbUtils
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "MyDBHelper";

    /**
     * Constructor
     *
     * @param context      Context
     * @param databaseName Database Name
     */
    public DbHelper(Context context, String databaseName) {
        // databaseName is a format pattern filled with the app's data directory. For example,
        // "%s/rules.db" with data dir /data/data/app opens /data/data/app/rules.db, and a name
        // with no placeholder passes through unchanged. The version number 4 decides which
        // onUpgrade branch runs.
        super(context, String.format(databaseName, context.getApplicationInfo().dataDir), null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ruleTab is created only on this path; onUpgrade never creates it.
        String DATABASE_TABLE = "ruleTab";
        String DATABASE_CREATE = "create table if not exists " + DATABASE_TABLE
                + "(id integer primary key autoincrement,"
                + "address_name text not null)";

        db.execSQL(DATABASE_CREATE);

        // A fresh install goes straight to the version 4 schema, so the version 3 and version 4
        // tables are created here as well.
        createLineRuleTable(db);
        // v4
        createVerifyFailTable(db);

        LogUtil.logError(TAG, "规则文件数据库，创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级的时候，老版本上重新执行create语句
        if (oldVersion < newVersion) {
            // Each branch replays every table added after that version, so version 2 gets both the
            // version 3 and version 4 tables. Version 1 takes the same branch as version 2.
            if (oldVersion <= 2) {
                // v3
                createLineRuleTable(db);
                // v4
                createVerifyFailTable(db);
            } else if (oldVersion == 3) {
                // v4
                createVerifyFailTable(db);
            }
        }
    }

    /**
     * 创建 vpn_line_rule 表语句
     *
     * @param db SQLiteDatabase
     */
    private void createLineRuleTable(SQLiteDatabase db) {
        if (db != null) {
            String DATABASE_LINE_TABLE = "vpn_line_rule";
            String DATABASE_LINE_CREATE = "create table if not exists " + DATABASE_LINE_TABLE
                    + "(id integer primary key autoincrement,"
                    + "rule_url text,"
                    + "rule_file text,"
                    + "refresh_time INTEGER)";
            db.execSQL(DATABASE_LINE_CREATE);
        }
    }

    /**
     * 创建 verify_fail 表语句
     *
     * @param db SQLiteDatabase
     */
    private void createVerifyFailTable(SQLiteDatabase db) {
        if (db != null) {
            String TABLE_VERIFY_FAIL_CREATE = "create table if not exists " + DbUtils.TABLE_VERIFY_FAIL
                    + "(id integer primary key autoincrement,"
                    + "user_id INTEGER,"
                    + "order_id INTEGER,"
                    + "order_code text,"
                    + "pay_platform text,"
                    + "verification text,"
                    + "sign text,"
                    + "paypal_id text,"
                    + "category text)";
            db.execSQL(TABLE_VERIFY_FAIL_CREATE);
        }
    }
}
