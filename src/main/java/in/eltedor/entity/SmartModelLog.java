package in.eltedor.entity;

/**
 * An entry of the smart mode runtime log: when the lines were tested, the line ("host:port"), the
 * target tested (name and address), the delay and whether the line was chosen (first == 1).
 */
public class SmartModelLog {

    private String timestamp;

    /**
     * In the form "host:port".
     */
    private String line;

    private String target;

    private String target2;

    private int delay;

    /**
     * 1 when this line was the chosen one; any other value means it was not chosen.
     */
    private int first;

    public String getTimestamp() {
        return timestamp;
    }

    public String getLine() {
        return line;
    }

    public String getTarget() {
        return target;
    }

    public String getTarget2() {
        return target2;
    }

    public int getDelay() {
        return delay;
    }

    public int getFirst() {
        return first;
    }
}
