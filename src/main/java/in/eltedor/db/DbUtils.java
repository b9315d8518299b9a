/*
 * Reads and writes the three tables that DbHelper creates. These are a plain list of rule
 * addresses, one cached rule file with its refresh time per line URL, and payment verification
 * records kept per user and order for a later retry. Every method gets a database handle from the
 * shared helper, runs its statements, and most close the handle before returning. filterStaleLines
 * prunes the rule-file cache against the caller's current lines and reports which lines need their
 * file fetched again. upsertRuleFile and saveVerifyFail are synchronized on this instance, so they
 * never run at the same time as each other.
 */
package in.eltedor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.LineRuleFileState;
import in.eltedor.entity.VerifyParams;
import in.eltedor.entity.VpnLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规则文件的数据库操作类
 *
 */
public class DbUtils {
    private static final String TAG = "MyDBUtils";
    /**
     * 本地用户规则文件表
     */
    public static final String TABLE_RULE_FILE = "vpn_line_rule";

    /**
     * 验签失败表
     */
    public static final String TABLE_VERIFY_FAIL = "verify_fail";

    /**
     * Stays null when the constructor gets a null context, and every later call then throws
     * NullPointerException on it.
     */
    private DbHelper dbHelper;

    /**
     * Constructor
     *
     * @param context 上下文对象
     * @param dbName  数据库名
     */
    public DbUtils(Context context, String dbName) {
        if (context == null) {
            LogUtil.logError(TAG, "====DBUtils======context null==");
        } else {
            dbHelper = new DbHelper(context, dbName);
        }
    }

    /**
     * 插入一条规则
     *
     * @param strRule 规则字段
     */
    public void addRule(String strRule) {
        // Only SQLException is caught. A null or empty rule skips the insert, but the database is
        // still opened and closed. No duplicate check is made, so the same address can be stored
        // more than once.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (strRule != null && strRule.length() > 0) {
                db.execSQL("INSERT INTO ruleTab(address_name) VALUES(?)",
                        new String[]{strRule});
                LogUtil.logVerbose(TAG, "成功插入一条规则" + strRule);
            }
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有规则列表
     */
    public List<Map<String, String>> getRules() {
        // Rows come back newest first, because autoincrement ids grow with each insert. Each map
        // carries the keys "id" (the row id as a string) and "address".
        List<Map<String, String>> rule_data = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("ruleTab", null, null, null, null, null,
                "id DESC");
        while (cursor.moveToNext()) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("id", cursor.getString(cursor.getColumnIndex("id")));
            data.put("address",
                    cursor.getString(cursor.getColumnIndex("address_name")));
            rule_data.add(data);
        }
        cursor.close();
        db.close();
        return rule_data;
    }

    /**
     * 删除一条指定规则
     */
    public void deleteRule(String strRue) {
        // Removes every row whose address equals the argument, so all duplicates go in one call.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        /** 删除记录 */
        db.delete("ruleTab", "address_name=?", new String[]{strRue});
        db.close();
    }

    /**
     * 获取本地规则数量
     *
     * @return 数量
     */
    public int getRuleCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The whole table is queried just to read the cursor's row count.
        Cursor tmpCursor = db.query("ruleTab", null, null, null, null, null,
                null);

        int nCount = tmpCursor.getCount();
        tmpCursor.close();

        db.close();
        return nCount;
    }

    /**
     * 判断是否有此规则
     *
     * @param strRule 规则字段
     * @return 是否存在
     */
    public boolean hasRule(String strRule) {
        // True as soon as at least one row matches, whatever the number of duplicates.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM ruleTab WHERE address_name = ?",
                new String[]{strRule});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count > 0;
    }

    /**
     * 更新一条规则项的值
     */
    public void updateRule(String strId, String strRule) {
        // Rows are matched by id passed as a string. An id that matches nothing updates zero rows
        // and reports nothing.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("address_name", strRule);
        db.update("ruleTab", cv, "id=?", new String[]{strId});
        db.close();
    }

    // *********************************vpn line
    // begin**********************************
    // 插入或者更新
    public synchronized void upsertRuleFile(String url, String file) {
        LogUtil.logError(TAG, "updateRuleFile ");
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM vpn_line_rule WHERE rule_url=?",
                    new String[]{url});
            if (cursor.moveToNext()) {
                LogUtil.logError(TAG, "更新数据库");
                db.execSQL("UPDATE vpn_line_rule SET rule_file = ?, refresh_time = ? WHERE rule_url = ?",
                        new Object[]{file, System.currentTimeMillis(), url});
            } else {
                LogUtil.logError(TAG, "插入数据库");
                db.execSQL("INSERT INTO vpn_line_rule(rule_url , rule_file, refresh_time) VALUES(?, ?, ?)",
                        new Object[]{url, file, System.currentTimeMillis()});
            }
            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. For an empty URL or a URL with no row, the caller gets a fresh
     * LineRuleFileState with nothing set, and only a found row fills in URL, file and last refresh
     * time.
     */
    public LineRuleFileState getLineRuleFile(String url) {
        LogUtil.logError(TAG, "--getLineRuleFile--" + url);
        LineRuleFileState ruleFileState = new LineRuleFileState();
        if (url != null && url.length() > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                // The read runs inside a transaction. The finally block ends it only if it is
                // still open and then closes the database, ignoring any exception from closing.
                db.beginTransaction();
                cursor = db.rawQuery(
                        "SELECT * FROM vpn_line_rule WHERE rule_url=?",
                        new String[]{url});
                if (cursor.moveToNext()) {
                    ruleFileState.setRuleUrl(url);
                    ruleFileState.setRuleFile(cursor.getString(cursor.getColumnIndex("rule_file")));
                    ruleFileState.setLastTime(cursor.getLong(cursor.getColumnIndex("refresh_time")));
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    try {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            LogUtil.logError(TAG, "line without lineRule");
        }
        return ruleFileState;
    }

    /**
     * Returns the lines whose rule file must be fetched again, and deletes their cached rows. For
     * example, with lines {A, B, D} and rows A refreshed 2 hours ago, B refreshed 30 hours ago and
     * C: A is kept and not returned, B and C are deleted, and the result is {B, D}. D has no row,
     * and B's row is gone by the time of the second lookup.
     */
    public Map<String, VpnLine> filterStaleLines(Map<String, VpnLine> lines) {
        Cursor cursor = null;
        List<String> mark2Delete = new ArrayList<String>();
        Map<String, VpnLine> mark2Create = new HashMap<String, VpnLine>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            cursor = db.rawQuery("SELECT * FROM vpn_line_rule", new String[]{});
            while (cursor.moveToNext()) {
                // Rows count as fresh while the current time is at most 86400000 ms (24 hours)
                // past refresh_time, so a row exactly 24 hours old is still kept.
                long curTimes = System.currentTimeMillis();
                long refreshTime = cursor.getLong(cursor.getColumnIndex("refresh_time"));
                String rule_url = cursor.getString(cursor.getColumnIndex("rule_url"));
                if (lines.containsKey(rule_url)) {
                    // 一天内刷新过的规则保留
                    if (curTimes <= refreshTime + 86400000L) {
                        continue;
                    }
                    mark2Create.put(rule_url, lines.get(rule_url));
                }
                // 已过期或不再使用的规则都删除
                mark2Delete.add(rule_url);
            }
            if (mark2Delete.size() > 0) {
                for (String url : mark2Delete) {
                    if (url != null && url.length() > 0) {
                        LogUtil.logError(TAG, "删除" + url);
                        db.execSQL("DELETE FROM vpn_line_rule WHERE rule_url=?", new Object[]{url});
                    }
                }
            }
            // These lookups run in the same transaction as the deletes above, so a line whose row
            // was just deleted is found missing and added to the result.
            if (lines.size() > 0) {
                for (String lineId : lines.keySet()) {
                    if (lineId != null && lineId.length() > 0) {
                        // Each lookup closes the previous cursor before reassigning it, and the
                        // last cursor is closed in finally.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = db.rawQuery(
                                "SELECT * FROM vpn_line_rule WHERE rule_url=?",
                                new String[]{lineId});
                        if (!(cursor != null && cursor.moveToNext())) {
                            mark2Create.put(lineId, lines.get(lineId));
                        }
                    }
                }
            }
            // If a SQLException skips this call, endTransaction in the finally block rolls back
            // the deletes. The caller still gets whatever lines were collected before the failure.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return mark2Create;
    }

    /**
     * 保存操作失败的充值验签数据
     */
    public synchronized void saveVerifyFail(VerifyParams params) {
        // A null params is ignored. Each call inserts a new row without checking for an existing
        // user and order pair, and the database is closed here only when the insert throws.
        if (params != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                LogUtil.logError(TAG, "保存失败验签信息:" + params);
                db.execSQL("INSERT INTO verify_fail(user_id , order_id, order_code," +
                                " pay_platform, verification, sign, paypal_id, category)" +
                                " VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{
                                params.getUserId(),
                                params.getOrderId(),
                                params.getOrderCode(),
                                params.getPayPlatform(),
                                params.getVerification(),
                                params.getSign(),
                                params.getPaypalId(),
                                params.getCategory()
                        });
            } catch (SQLException e) {
                if (db != null) {
                    db.close();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询操作失败的充值验签数据
     */
    public List<VerifyParams> getVerifyFailsByUser(long userId) {
        // Returns null for a non-positive userId and an empty list when no rows match. If a
        // SQLException is thrown, the caller gets the rows collected before it. userId is bound as
        // a string and then set on each result directly instead of being read back from the row.
        List<VerifyParams> verifies = null;
        if (userId > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            verifies = new ArrayList<>();
            try {
                LogUtil.logError(TAG, "查询用户需要验签的订单");
                cursor = db.rawQuery(
                        "SELECT * FROM verify_fail WHERE user_id=?",
                        new String[]{String.valueOf(userId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        VerifyParams params = new VerifyParams();
                        params.setUserId(userId);
                        params.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                        params.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                        params.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                        params.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                        params.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                        params.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                        params.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                        verifies.add(params);
                    }
                }
            } catch (SQLException e) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                e.printStackTrace();
            }
        }
        return verifies;
    }

    /**
     * 查询一条操作失败的充值验签数据
     *
     * @param context 上下文对象
     * @param userId  用户ID
     * @param odId    订单ID
     * @return 验签数据，没有或出错时为 null
     */
    public VerifyParams getVerifyFail(Context context, long userId, long odId) {
        // The context is only checked for null and is not used otherwise. When several rows share
        // the user and order, only the first one read is returned. The result is null for invalid
        // arguments, no match, or any exception.
        VerifyParams params = null;
        if (context != null && userId > 0 && odId > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("select * from verify_fail WHERE user_id=? AND order_id=?", new String[]{String.valueOf(userId), String.valueOf(odId)});
                if (cursor != null && cursor.moveToNext()) {
                    params = new VerifyParams();
                    params.setUserId(userId);
                    params.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                    params.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                    params.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                    params.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                    params.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                    params.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                    params.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                }
            } catch (Exception e) {
                params = null;
                if (db != null) {
                    db.close();
                }
            }
        }
        return params;
    }

    /**
     * 删除操作失败的充值验签数据
     *
     * @param userId 用户ID
     * @param odId   订单ID
     */
    public void deleteVerifyFail(long userId, long odId) {
        // Removes every row for the user and order pair. Non-positive ids do nothing, and any
        // exception is swallowed after the database is closed.
        if (userId > 0 && odId > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                db.execSQL("DELETE FROM verify_fail WHERE user_id=? AND order_id=?", new Object[]{userId, odId});
            } catch (Exception e) {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
}
