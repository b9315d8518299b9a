package in.eltedor.entity;

/**
 * The name of a line in one language.
 */
public class VpnLineName {

    /**
     * Matched against VpnUtils.getLocaleUnderscore when NetTester picks a line name.
     */
    private String language;

    private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
