/*
 * Maps a three-value alignment enum onto a cell's gravity: LEFT to START, CENTER to CENTER, RIGHT
 * to END.
 */
package world.romas.easycalc.data.cellstyles;

import android.support.annotation.NonNull;
import android.view.Gravity;

import world.romas.easycalc.spreadsheet.CellView;

public class TextAlign extends CellStyle {
    private static final long serialVersionUID = 1000;
    /**
     * The field is final, so an instance never changes its alignment; another alignment needs a
     * new style object.
     */
    private final Type type;

    public TextAlign(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        // A null type throws NullPointerException at this switch. START and END follow layout
        // direction, so in a right-to-left layout LEFT places text on the right.
        switch (type) {
            case LEFT:
                cell.setGravity(Gravity.START);
                break;
            case CENTER:
                cell.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                cell.setGravity(Gravity.END);
                break;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "TextAlign{" +
                "type=" + type +
                '}';
    }

    public enum Type {
        LEFT,
        CENTER,
        RIGHT
    }
}
