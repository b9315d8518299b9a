package in.eltedor.entity;

import java.util.List;

/**
 * A home page block as the client shows it: its type, title, column count and ad sources.
 */
public class HomeBlockC {

    private String type;

    private String title;

    /**
     * Used as a column count; nothing here keeps it above 0, and an unset value stays 0.
     */
    private int columns;

    private List<ViewSourceClient> sourcesClient;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getColumns() {
        return columns;
    }

    public List<ViewSourceClient> getSourcesClient() {
        return sourcesClient;
    }
}
