package in.eltedor.entity;

/**
 * Paging of a list reply: the current page, the page count (total) and the page size.
 */
public class Page {

    private int current;

    /**
     * Counts pages, not items; times pageSize it is only an upper bound on the item count.
     */
    private int total;

    private int pageSize;

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }
}
