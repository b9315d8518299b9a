/*
 * Defines and creates the SQLite schema for stored ad entries: one table with an autoincrement id,
 * a required integer position, a text column for JSON ad content, a text column for read records
 * and an extra_a text column.
 */
package in.eltedor.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.eltedor.common.util.LogUtil;

public class AdsDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "adsTable";
    public static final String COLUMN_POSITION = "ads_position";
    public static final String COLUMN_CONTENT = "ads_content";
    public static final String COLUMN_READ = "ads_read";
    private static final String TAG = AdsDbHelper.class.getSimpleName();

    public AdsDbHelper(Context context, String databaseName) {
        // The schema version is fixed at 1 and the default cursor factory is used; onUpgrade does
        // nothing, so raising this number would leave an existing table unchanged.
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(128);
        // The if-not-exists guard makes this statement harmless when the table already exists.
        // Position has no unique constraint, so one row per position depends on the
        // lookup-then-insert logic in AdsDbUtils.updateAds.
        sb.append("create table if not exists ").append(TABLE_NAME).append("(id integer primary key autoincrement,")
                .append(COLUMN_POSITION).append(" integer not null,")
                .append(COLUMN_CONTENT).append(" text,")
                .append(COLUMN_READ).append(" text,extra_a text ").append(")");
        db.execSQL(sb.toString());
        LogUtil.e(TAG, "规则文件数据库，创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
