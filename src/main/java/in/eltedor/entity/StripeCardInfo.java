package in.eltedor.entity;

/**
 * The card last used for Stripe by a user, kept to fill the form again. The CVC is not kept.
 */
public class StripeCardInfo {

    /**
     * One record per user. The number and expiry fill the form again, but the CVC always has to be
     * typed anew.
     */
    private long userId;

    private String cardNum;

    private int monthInt;

    private int yearInt;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public int getMonthInt() {
        return monthInt;
    }

    public void setMonthInt(int monthInt) {
        this.monthInt = monthInt;
    }

    public int getYearInt() {
        return yearInt;
    }

    public void setYearInt(int yearInt) {
        this.yearInt = yearInt;
    }
}
