package in.eltedor.entity;

/**
 * The cached rule file of a line rule url, with the time it was last refreshed.
 */
public class LineRuleFileState {

    private String ruleUrl;

    private String ruleFile;

    /**
     * No getter reads lastTime or ruleUrl here; only ruleFile can be read back.
     */
    private long lastTime;

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public String getRuleFile() {
        return ruleFile;
    }

    public void setRuleFile(String ruleFile) {
        this.ruleFile = ruleFile;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
