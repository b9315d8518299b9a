/*
 * Carries an int state plus three untyped slots, intA, longA and strA, each stored and returned
 * unchanged by its own accessor pair. toString prints all four values.
 */
package in.eltedor.entity;

public class RepMsg {

    /**
     * Like intA and longA, it reads as 0 until it is set.
     */
    private int state;
    private int intA;
    private long longA;
    private String strA;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIntA() {
        return intA;
    }

    public void setIntA(int intA) {
        this.intA = intA;
    }

    public long getLongA() {
        return longA;
    }

    public void setLongA(long longA) {
        this.longA = longA;
    }

    public String getStrA() {
        return strA;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    @Override
    public String toString() {
        return "RepMsg{" +
                "state=" + state +
                ", intA=" + intA +
                ", longA=" + longA +
                ", strA='" + strA + '\'' +
                '}';
    }
}
