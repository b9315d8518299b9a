/*
 * Singleton that keeps, in memory only, the ad units fetched so far and the user they were fetched
 * for; shouldRefresh clears the marks when the user changes.
 */
package in.eltedor.ad;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录本次启动App后哪些广告位已经从服务器取过广告。取过的广告位直接读缓存数据库，
 * 没取过的先请求服务器。只在内存中，App重启后全部重新请求。
 */
public class AdsCacheManager {

    private static final AdsCacheManager instance = new AdsCacheManager();

    /**
     * A synchronized set is used because marks are added from background requests while other
     * threads may read them.
     */
    private final Set<Integer> fetchedAdUnits = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * 上次刷新时的登录用户，null 表示还没有用户登录过
     */
    private Long adsUserId;

    private AdsCacheManager() {
    }

    public static AdsCacheManager getInstance() {
        return instance;
    }

    /**
     * 标记该广告位本次启动已取到广告
     */
    public void markAdsFetched(int adUnitId) {
        fetchedAdUnits.add(adUnitId);
    }

    public boolean isAdsFetched(int adUnitId) {
        return fetchedAdUnits.contains(adUnitId);
    }

    /**
     * 登录后调用：广告与用户相关，换了用户时清除所有“已取到”标记，使各广告位下次加载时重新请求。
     *
     * @param userId 当前登录的用户ID
     * @return 用户变了（需要刷新广告）时为 true
     */
    public synchronized boolean shouldRefresh(Long userId) {
        // Null-safe comparison. Starting from null, shouldRefresh(5L) returns true and clears the
        // marks, a second shouldRefresh(5L) returns false, and a later null returns true again.
        if (userId == null ? adsUserId == null : userId.equals(adsUserId)) {
            return false;
        }
        adsUserId = userId;
        fetchedAdUnits.clear();
        return true;
    }

}
