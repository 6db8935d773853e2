/*
 * Toggles the underline paint flag on a cell and leaves the other flags unchanged.
 */
package world.romas.easycalc.data.cellstyles;

import android.graphics.Paint;
import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;

public class UnderlinedText extends CellStyle {
    private static final long serialVersionUID = 1000;
    private boolean isUnderlined;

    public UnderlinedText(boolean isUnderlined) {
        this.isUnderlined = isUnderlined;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        // For example, with bold already set, OR adds underline beside it. A later AND with the
        // complement of UNDERLINE_TEXT_FLAG removes only underline and keeps bold.
        if (isUnderlined) cell.setPaintFlags(cell.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else cell.setPaintFlags(cell.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
    }

    public boolean isUnderlined() {
        return isUnderlined;
    }
}
