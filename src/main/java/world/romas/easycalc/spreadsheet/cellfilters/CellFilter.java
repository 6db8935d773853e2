package world.romas.easycalc.spreadsheet.cellfilters;

/**
 * Turns the text a {@link world.romas.easycalc.spreadsheet.CellView} is given into the text it
 * shows. A view holds one filter of each order and runs them in ascending order.
 */
public interface CellFilter {

    String filter(String s);

    Integer getOrder();
}
