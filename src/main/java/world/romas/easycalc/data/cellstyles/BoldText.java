/*
 * Turns fake-bold rendering on or off for a cell by setting or clearing one paint flag.
 */
package world.romas.easycalc.data.cellstyles;

import android.graphics.Paint;
import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;

public class BoldText extends CellStyle {
    private static final long serialVersionUID = 1000;
    private boolean isBold;

    public BoldText(boolean isBold) {
        this.isBold = isBold;
    }

    @Override
    public void styleThis(@NonNull CellView cell){
        // OR sets the bit and AND with its complement clears only that bit, so underline or
        // strike-through flags set by other styles stay as they are.
        if (isBold) cell.setPaintFlags(cell.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        else cell.setPaintFlags(cell.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
    }

    public boolean isBold() {
        return isBold;
    }
}
