package world.romas.easycalc.data.cellstyles;

import android.support.annotation.NonNull;

import java.io.Serializable;

import world.romas.easycalc.spreadsheet.CellView;

/**
 * A style a cell's view can be given. A cell holds one style of each kind, so two styles are
 * equal when they are of the same class.
 */
public abstract class CellStyle implements Serializable {
    private static final long serialVersionUID = 1000;

    public abstract void styleThis(@NonNull CellView cell);

    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
