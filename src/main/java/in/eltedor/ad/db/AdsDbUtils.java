/*
 * Reads and writes ad entries keyed by position through AdsDbHelper. Content is stored as JSON of
 * an AdsIn, and read records are stored as a JSON string array. queryByPositions decodes both into
 * AdsDbEntity objects. updateAds upserts content, updateReadInfo replaces the read records of an
 * existing row, and clearReadList blanks the read records of every row. Each method opens the
 * database through the shared helper and closes it at the end of its normal path, and the three
 * writers are synchronized on this instance.
 */
package in.eltedor.ad.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsIn;

import java.util.ArrayList;
import java.util.List;

public class AdsDbUtils {

    private static final String TAG = AdsDbUtils.class.getSimpleName();

    private AdsDbHelper dbHelper;


    public AdsDbUtils(Context context, String databaseName) {
        // With a null context, dbHelper stays null. The query and update methods therefore need an
        // instance built with a non-null context.
        if (context == null) {
            LogUtil.e(TAG, "====DBUtils======context null==");
            return;
        }
        dbHelper = new AdsDbHelper(context, databaseName);
    }

    /**
     * Wraps queryByPositions for a single position, so the result holds at most one entity.
     */
    public List<AdsDbEntity> queryByPosition(Integer position) {
        List<Integer> positions = new ArrayList<>();
        positions.add(position);
        return queryByPositions(positions);
    }

    public List<AdsDbEntity> queryByPositions(List<Integer> positions) {
        List<AdsDbEntity> adsList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // Each position gets its own query, and only the first matching row is read. For positions
        // [2, 7] with no row at 7, the result holds one entity, for position 2.
        for (Integer position : positions) {
            cursor = db.rawQuery("SELECT * FROM " + AdsDbHelper.TABLE_NAME + " WHERE "
                    + AdsDbHelper.COLUMN_POSITION + " = ?", new String[]{String.valueOf(position)});
            if (cursor.moveToNext()) {
                AdsDbEntity ads = new AdsDbEntity();
                ads.setPositon(position);
                String ads_content = cursor.getString(cursor.getColumnIndex(AdsDbHelper.COLUMN_CONTENT));
                AdsIn adsIn = null;
                // A row whose content is empty or does not parse to an AdsIn is left out of the
                // result rather than returned with empty content.
                if (!TextUtils.isEmpty(ads_content)) {
                    adsIn = JsonUtils.fromJson(ads_content, AdsIn.class);
                }
                if (adsIn == null) {
                    continue;
                }
                ads.setAdsContent(adsIn);
                String ads_read = cursor.getString(cursor.getColumnIndex(AdsDbHelper.COLUMN_READ));
                // The read column holds the JSON string array written by updateReadInfo. An empty
                // value sets no read list; this covers the blank left by clearReadList and the
                // null left by an insert. JSON that does not parse yields an empty list.
                if (!TextUtils.isEmpty(ads_read)) {
                    List<String> readList = JsonUtils.jsonToList(ads_read, String[].class);
                    if (readList != null) {
                        ads.setReadedList(readList);
                    } else {
                        ads.setReadedList(new ArrayList<String>());
                    }
                }
                adsList.add(ads);
            }
            cursor.close();
        }
        // The helper's database is closed on every call, so the next call reopens it through
        // getReadableDatabase.
        db.close();
        return adsList;
    }

    /**
     * Upserts by position. An existing row has only its content column overwritten, so its read
     * records are kept. A position without a row gets a new row whose read column is left null.
     */
    public synchronized void updateAds(List<AdsDbEntity> adsDbData) {
        LogUtil.e(TAG, "updateAds ");
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            for (AdsDbEntity data : adsDbData) {
                // Position is bound as text. The column's integer affinity converts a value such
                // as "4" to 4, so it both matches and is stored like an integer.
                String position = String.valueOf(data.getPositon());
                cursor = db.rawQuery("SELECT * FROM " + AdsDbHelper.TABLE_NAME + " WHERE " + AdsDbHelper.COLUMN_POSITION + " = ?", new String[]{position});
                LogUtil.e(TAG, "ad db data:" + data.getAdsContent());
                String adsStr = JsonUtils.toJson(data.getAdsContent());
                LogUtil.e(TAG, "ad json data:" + adsStr);
                if (cursor.moveToNext()) {
                    LogUtil.e(TAG, "更新数据库");
                    db.execSQL("UPDATE " + AdsDbHelper.TABLE_NAME + " SET " + AdsDbHelper.COLUMN_CONTENT + " = ?" + " WHERE "
                                    + AdsDbHelper.COLUMN_POSITION + " = ?",
                            new Object[]{adsStr, position});
                } else {
                    LogUtil.e(TAG, "插入数据库");
                    String sql = "INSERT INTO " + AdsDbHelper.TABLE_NAME + "(" + AdsDbHelper.COLUMN_POSITION + "," +
                            AdsDbHelper.COLUMN_CONTENT + " ) " + "VALUES(?, ?)";
                    db.execSQL(sql, new Object[]{position, adsStr});
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the read records only for a position that already has a row; for any other position
     * nothing is written or inserted. queryByPositions parses this value back as a JSON string
     * array.
     */
    public synchronized void updateReadInfo(String position, String readInfo) {
        LogUtil.e(TAG, "updateAds ");
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + AdsDbHelper.TABLE_NAME + " WHERE "
                    + AdsDbHelper.COLUMN_POSITION + " =?", new String[]{position});
            if (cursor.moveToNext()) {
                LogUtil.e(TAG, "更新已读信息");
                db.execSQL("UPDATE " + AdsDbHelper.TABLE_NAME + " SET " + AdsDbHelper.COLUMN_READ
                                + " = ?" + " WHERE " + AdsDbHelper.COLUMN_POSITION + " = ?",
                        new Object[]{readInfo, position});
            }
            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the read column to an empty string on every row inside one transaction. Afterwards,
     * queryByPositions sets no read list on any entity.
     */
    public synchronized void clearReadList() {
        LogUtil.e(TAG, "clearReadList ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.rawQuery("SELECT * FROM " + AdsDbHelper.TABLE_NAME, new String[]{});
            // Updates are keyed by the position read from each row. Rows that share a position are
            // therefore all cleared, once per matching row.
            while (cursor.moveToNext()) {
                LogUtil.e(TAG, "清空已读信息");
                db.execSQL("UPDATE " + AdsDbHelper.TABLE_NAME + " SET " + AdsDbHelper.COLUMN_READ
                                + " = ?" + " WHERE " + AdsDbHelper.COLUMN_POSITION + " = ?",
                        new Object[]{"", cursor.getString(cursor.getColumnIndex(AdsDbHelper.COLUMN_POSITION))});
            }
            // The transaction is marked successful only after the loop completes. An SQLException
            // skips this step, and endTransaction below then rolls back every update.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    // endTransaction commits or rolls back depending on setTransactionSuccessful.
                    // Exceptions from it or from close are caught here and not rethrown.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
