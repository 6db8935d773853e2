/*
 * Mutable holder for one history row, filled field by field through setters and read back through
 * getters. Nothing is set on construction, so the boolean flags start false and the text and date
 * fields start null until their setters run.
 */
package world.romas.easycalc.histrory;

/**
 * One row of the history list: a saved document's name, description, filename, temporary status
 * and last change date, whether it is the open document, and its checkbox state.
 */
public class HistoryRow {

    private String name;
    private String description;
    private String filename;
    private boolean tempStatus;
    /**
     * Boxed, so it stays null until setLastModifiedDate is called, and unboxing it before then
     * throws NullPointerException.
     */
    private Long lastModifiedDate;
    /**
     * The fields are independent, so nothing here stops more than one row from being marked as the
     * open document.
     */
    private boolean currentDocument;
    private boolean checkboxState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(boolean tempStatus) {
        this.tempStatus = tempStatus;
    }

    public Long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean isCurrentDocument() {
        return currentDocument;
    }

    public void setCurrentDocument(boolean currentDocument) {
        this.currentDocument = currentDocument;
    }

    public boolean getCheckboxState() {
        return checkboxState;
    }

    public void setCheckboxState(boolean checkboxState) {
        this.checkboxState = checkboxState;
    }
}
