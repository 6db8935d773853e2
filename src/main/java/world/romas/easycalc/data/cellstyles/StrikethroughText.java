/*
 * Toggles the strike-through paint flag on a cell. The flag is set with bitwise OR and cleared
 * with AND of its complement, so every other paint flag keeps its state.
 */
package world.romas.easycalc.data.cellstyles;

import android.graphics.Paint;
import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;

public class StrikethroughText extends CellStyle {
    private static final long serialVersionUID = 1000;
    private boolean isStrikethrough;

    public StrikethroughText(boolean isStrikethrough) {
        this.isStrikethrough = isStrikethrough;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        // For example, flags holding both underline and strike-through drop to underline alone
        // when this style is applied with false.
        if (isStrikethrough)
            cell.setPaintFlags(cell.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            cell.setPaintFlags(cell.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    public boolean isStrikethrough() {
        return isStrikethrough;
    }
}
