/*
 * Contract for file-backed items identified by file name and modification time.
 */
package world.romas.easycalc.data;

public interface FileInterface {
    String getFilename();

    void setFilename(String filename);

    Long getLastModifiedDate();

    void setLastModifiedDate(Long lastModifiedDate);
}
