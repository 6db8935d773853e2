/*
 * Switches a cell between italic and normal style through setTypeface.
 */
package world.romas.easycalc.data.cellstyles;

import android.graphics.Typeface;
import android.support.annotation.NonNull;

import world.romas.easycalc.spreadsheet.CellView;

public class ItalicText extends CellStyle {
    private static final long serialVersionUID = 1000;
    private boolean isItalic;

    public ItalicText(boolean isItalic) {
        this.isItalic = isItalic;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        // The italic branch keeps the cell's current typeface and only adds the style. The other
        // branch passes a null typeface together with NORMAL, not the current one.
        if (isItalic) cell.setTypeface(cell.getTypeface(), Typeface.ITALIC);
        else cell.setTypeface(null, Typeface.NORMAL);
    }

    public boolean isItalic() {
        return isItalic;
    }
}
