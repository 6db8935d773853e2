package world.romas.easycalc.spreadsheet.scroll;

/**
 * The scroll containers of the spreadsheet: the main table's vertical and horizontal scrolls and
 * the headers' scrolls, which follow the table along their axis.
 */
public interface SpreadsheetScrollView {

    /**
     * Makes other follow each scroll of this view along this view's axis.
     */
    void setScrollMimic(SpreadsheetScrollView other);
}
