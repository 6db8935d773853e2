/*
 * Adds a decimal-places filter of the held size to a cell, or removes that filter when the size
 * equals DISABLED (-1).
 */
package world.romas.easycalc.data.cellstyles;

import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;
import world.romas.easycalc.spreadsheet.cellfilters.DecimalSizer;

public class DecimalSize extends CellStyle {
    public static final int DISABLED = -1;
    public static final int FINANCIAL_SIZE = 2;
    private static final long serialVersionUID = 1000;
    private int size;

    public DecimalSize(int size) {
        this.size = size;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        if (size == DISABLED) {
            // The sizer passed for removal carries -1. Every other size, including 0 and
            // FINANCIAL_SIZE, adds a new sizer instead.
            cell.removeFilter(new DecimalSizer(size));
        } else {
            cell.addFilter(new DecimalSizer(size));
        }
    }

    public int getSize() {
        return size;
    }
}
