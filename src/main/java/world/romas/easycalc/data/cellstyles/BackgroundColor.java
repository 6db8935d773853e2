/*
 * Holds one color int and applies it to a cell as a background tint.
 */
package world.romas.easycalc.data.cellstyles;

import android.content.res.ColorStateList;
import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;

public class BackgroundColor extends CellStyle {
    private static final long serialVersionUID = 1000;
    private int color;

    public BackgroundColor(int color) {
        this.color = color;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        // Wrapping the color in a single-state ColorStateList gives the same tint whatever state
        // the cell is in.
        cell.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public int getColor() {
        return color;
    }
}
