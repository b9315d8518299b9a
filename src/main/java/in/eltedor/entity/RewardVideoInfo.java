/*
 * Data holder pairing a user id with the time of that user's last reward. Equality and hashing use
 * the user id only, so two records for the same user with different times count as equal.
 */
package in.eltedor.entity;

public class RewardVideoInfo {

    private long userId;

    private long lastRewardTime;

    public RewardVideoInfo() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLastRewardTime() {
        return lastRewardTime;
    }

    public void setLastRewardTime(long lastRewardTime) {
        this.lastRewardTime = lastRewardTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RewardVideoInfo that = (RewardVideoInfo) o;
        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones; e.g. userId 5 gives hash 5.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public String toString() {
        return "RewardVideoInfo{" +
                "userId=" + userId +
                ", lastRewardTime=" + lastRewardTime +
                '}';
    }
}
