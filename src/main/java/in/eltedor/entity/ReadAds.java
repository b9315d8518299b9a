/*
 * Holds a url and a name and bases equality and hashing on both, so two instances with the same
 * pair count as one entry in a set or as a map key.
 */
package in.eltedor.entity;

public class ReadAds {
    private String url ;
    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadAds readAds = (ReadAds) o;

        // Both fields must match for equality; the class check above means that a subclass
        // instance never equals a ReadAds.
        if (!url.equals(readAds.url)) return false;
        return name.equals(readAds.name);

    }

    @Override
    public int hashCode() {
        // Mixes the url hash and the name hash with the usual multiply-by-31 step, using the same
        // two fields as equals, so equal objects hash alike.
        int result = url.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ReadAds{" +
                "url='" + url + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
