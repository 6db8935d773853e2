/*
 * Stores one color int and sets it as the cell's text color each time the style is applied.
 */
package world.romas.easycalc.data.cellstyles;

import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;

public class TextColor extends CellStyle {
    private static final long serialVersionUID = 1000;
    private int color;

    public TextColor(int color) {
        this.color = color;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        cell.setTextColor(color);
    }

    public int getColor() {
        return color;
    }
}
