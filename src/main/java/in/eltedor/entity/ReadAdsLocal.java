/*
 * Groups a version string with a list of ReadAds entries. Because ReadAds compares by url and
 * name, contains and remove on this list match entries by those two values.
 */
package in.eltedor.entity;

import java.util.List;

public class ReadAdsLocal {
    private String version ;
    private List<ReadAds> readAdsList ;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ReadAds> getReadAdsList() {
        return readAdsList;
    }

    public void setReadAdsList(List<ReadAds> readAdsList) {
        this.readAdsList = readAdsList;
    }

    @Override
    public String toString() {
        return "ReadAdsLocal{" +
                "version='" + version + '\'' +
                ", readAdsList=" + readAdsList +
                '}';
    }
}
