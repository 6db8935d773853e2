/*
 * An input field for the selected cell's expression, fed by app buttons rather than the soft
 * keyboard. Text enters through insertText, insertCellLink and backspace, which treat the
 * not-editable tokens found by Tokenizer as single units. On each text change, TextChangeListener
 * is told when the area is active and the text differs from the cell's stored expression. For
 * non-text cells the cell references are then recoloured by their order, and the current and
 * vanished references are sent to CellRefChangedListener. isFormatted swallows the extra
 * onTextChanged call that the recolouring setText causes.
 */
package world.romas.easycalc.input;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.logic.Tokenizer;

public class ExpressionArea extends AppCompatEditText {
    private static final String TAG = "ExpressionArea";

    /**
     * Starts true, but onFinishInflate sets it false, so an inflated area reports edits only after
     * setActive(true).
     */
    private Boolean active = true;
    private Cell selectedCell;
    private List<FormattedCellRef> cellRefList = new ArrayList<>();
    private boolean isCellRefChangedListenerEnabled = true;

    private CellRefChangedListener cellRefChangedListener;
    private TextChangeListener textChangeListener;

    /**
     * A one-shot flag: set just before the recolouring setText and cleared by the next
     * onTextChanged call.
     */
    boolean isFormatted = false;

    public ExpressionArea(Context context) {
        super(context);
        // The soft keyboard stays hidden on focus; text comes only through the methods below.
        setShowSoftInputOnFocus(false);
    }

    public ExpressionArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    public ExpressionArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTextIsSelectable(false);
        setActive(false);
        setFocusable(false);
    }

    public void setSelectedCell(Cell selectedCell) {
        this.selectedCell = selectedCell;
        // The cursor goes to the end of the loaded text, e.g. position 6 for "[A1]+2".
        String expression = selectedCell.getExpression();
        setText(expression);
        setSelection(expression.length());
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void insertText(String text) {
        int index = getSelectionStart();
        // Insertion is refused only when the cursor is strictly inside a not-editable token; at
        // either edge it is allowed.
        if (!isNotEditableExpression(index)) {
            getText().insert(index, text);
            // Stepping back one character puts the cursor between the parentheses when "()" ends
            // the text. For example, inserting "SUM()" at 0 leaves the cursor at 5, which moves
            // back to 4.
            if (text.contains("()")) {
                setCursorPosition(getSelectionStart() - 1);
            }
        }
    }

    public void insertCellLink(String cellName) {
        // A link from the cell being edited to itself is ignored.
        if (!cellName.equals(selectedCell.getName())) {
            int index = getSelectionStart();
            Matcher matcher = Tokenizer.getExpressionCellRefMatcher(getText().toString());
            int count = 0;
            while (matcher.find()) {

                int end = matcher.end();
                int start = end - matcher.group().length();
                // A cursor inside or touching a reference replaces that reference instead of
                // inserting a new one. For "[A1]+[B2]" with the cursor at 6, the match 5..9
                // becomes "[C3]". The matching FormattedCellRef, found by order, is renamed as
                // well, which publishes the new name to its observers.
                if (index >= start && index <= end) {
                    if (count < cellRefList.size()) {
                        cellRefList.get(count).setName(cellName);
                    }
                    // The replacement fires onTextChanged, which rebuilds cellRefList.
                    getText().replace(start, end, "[" + cellName + "]");
                    return;
                }
                count++;
            }
            insertText("[" + cellName + "]");
        }
    }

    /**
     * Replaces the reference at zero-based order cellRefIndex; if there are fewer references, the
     * text stays unchanged.
     */
    public void insertCellLinkBy(int cellRefIndex, String cellName) {
        if (!cellName.equals(selectedCell.getName())) {
            Matcher matcher = Tokenizer.getExpressionCellRefMatcher(getText().toString());
            int count = 0;
            while (matcher.find()) {
                int end = matcher.end();
                int start = end - matcher.group().length();
                if (count == cellRefIndex) {
                    getText().replace(start, end, "[" + cellName + "]");
                    return;
                }
                count++;
            }
        }
    }

    public void backspace() {
        int index = getSelectionStart();
        if (index > 0) {
            // A cursor inside a not-editable token, or at its end, removes the whole token. For a
            // token spanning 2..6 with the cursor at 6, characters 2 to 5 go.
            if (deleteNotEditableExpression(index)) {
                return;
            }
            getText().delete(index - 1, index);
        }
    }

    private boolean deleteNotEditableExpression(int index) {
        Matcher matcher = Tokenizer.getExpressionNotEditableMatcher(getText().toString());
        while (matcher.find()) {
            int end = matcher.end();
            int start = end - matcher.group().length();
            // The start is excluded so that a cursor just before a token deletes the preceding
            // character; the end is included so that backspace right after a token removes all of
            // it.
            if (index > start && index <= end) {
                getText().replace(start, end, "");
                return true;
            }
        }
        return false;
    }

    private boolean isNotEditableExpression(int index) {
        Matcher matcher = Tokenizer.getExpressionNotEditableMatcher(getText().toString());
        while (matcher.find()) {
            int end = matcher.end();
            int start = end - matcher.group().length();
            // Both edges are excluded here, unlike the deletion check above.
            if (index > start && index < end) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        getText().clear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Skips the call caused by setText(textSpannable) below; without this, every recolouring
        // would trigger itself again.
        if (isFormatted) {
            isFormatted = false;
            return;
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        Log.d(TAG, "onTextChanged: " + text);

        if (selectedCell != null && textChangeListener != null && this.isActive()) {
            // Comparing with the stored expression keeps setSelectedCell and reportTextMayChange,
            // which load that exact text, from being reported as edits.
            if (!text.toString().equals(selectedCell.getExpression())) {
                Log.d(TAG, text.toString() + " - " + selectedCell.getExpression());
                textChangeListener.onChange(selectedCell, text.toString());
            }
        }

        if (selectedCell != null && cellRefChangedListener != null && selectedCell.getType() != Cell.Type.TEXT &&
                isCellRefChangedListenerEnabled) {
            int cursorPosition = getSelectionStart();
            Matcher matcher = Tokenizer.getExpressionCellRefMatcher(getText().toString());
            int count = 0;

            // The old list is copied before the rebuild so that removed references can be worked
            // out afterwards.
            ArrayList<FormattedCellRef> prevCellRefList = new ArrayList<>(cellRefList);
            cellRefList = new ArrayList<>();
            SpannableString textSpannable = new SpannableString(getText().toString());
            while (matcher.find()) {
                // Drops the first and last characters of the match, so "[B2]" gives "B2".
                String cellRefName = matcher.group().substring(1, matcher.group().length() - 1);
                int end = matcher.end();
                int refStart = end - matcher.group().length();
                int color =  getColor(count);
                textSpannable.setSpan(new ForegroundColorSpan(color), refStart, end, 0);
                FormattedCellRef cellRef = new FormattedCellRef(
                        count,
                        color,
                        cellRefName,
                        selectedCell.getName()
                );
                cellRefList.add(cellRef);
                count++;
            }
            isFormatted = true;

            setText(textSpannable);

            // setText resets the cursor, so the position saved above is restored.
            setSelection(cursorPosition);

            // removeAll uses equals on name, owner and index, so only references missing from the
            // new list remain. A reference that moves to another index counts as removed and
            // re-added.
            prevCellRefList.removeAll(cellRefList);
            cellRefChangedListener.onChanged(cellRefList, prevCellRefList);
        } else if (selectedCell != null && selectedCell.getType() == Cell.Type.TEXT &&
                isCellRefChangedListenerEnabled) {
            // For text cells the list is emptied and every previous reference is reported as
            // removed.
            ArrayList<FormattedCellRef> prevCellRefList = new ArrayList<>(cellRefList);
            cellRefList = new ArrayList<>();
            cellRefChangedListener.onChanged(cellRefList, prevCellRefList);
        }
    }

    private int getColor(int count) {
        final int[] colors = {
                getResources().getColor(R.color.colorSelection1),
                getResources().getColor(R.color.colorSelection2),
                getResources().getColor(R.color.colorSelection3),
                getResources().getColor(R.color.colorSelection4),
                getResources().getColor(R.color.colorSelection5),
                getResources().getColor(R.color.colorSelection6),
                getResources().getColor(R.color.colorSelection7)};
        // Colours repeat by order; for example, count 9 gives 9 % 7 = 2, the third colour.
        return colors[count % colors.length];
    }

    public String getExpression() {
        return getText().toString();
    }

    public void setCellRefChangedListener(CellRefChangedListener cellRefChangedListener) {
        this.cellRefChangedListener = cellRefChangedListener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void enableCellRefChangedListener() {
        this.isCellRefChangedListenerEnabled = true;
        // Re-enabling reloads the stored expression so that the recolouring skipped while disabled
        // runs on it.
        reportTextMayChange();
    }

    public void reportTextMayChange() {
        if (selectedCell != null) {
            if (this.isActive()) {
                // Only an active area reloads, and it keeps the cursor where it was.
                int cursorPosition = getCursorPosition();
                setText(selectedCell.getExpression());
                setSelection(cursorPosition);
            }
        }
    }

    public void disableCellRefChangedListener() {
        this.isCellRefChangedListenerEnabled = false;
    }

    public int getCursorPosition() {
        return getSelectionStart();
    }

    public void setCursorPosition(int index) {
        setSelection(index);
    }

    public void setCursorPosition() {
        setSelection(getText().length());
    }

    public static class FormattedCellRef {
        private final int index;
        private final int color;
        private String name;
        private final String ownerCellName;
        private PublishSubject<String> changeableName;

        public FormattedCellRef(int index, int color, String name, String ownerCellName) {
            this.index = index;
            this.color = color;
            this.name = name;
            this.ownerCellName = ownerCellName;
            // Each reference owns a subject so that other references can follow its renames.
            this.changeableName = PublishSubject.create();
        }

        public int getIndex() {
            return index;
        }

        public int getColor() {
            return color;
        }

        public String getName() {
            return name;
        }

        public void setName(String cellName) {
            this.name = cellName;
            // The field is always updated, but a name is emitted only when something has
            // subscribed.
            if (changeableName.hasObservers())
                changeableName.onNext(cellName);
        }

        /**
         * Subscribing another reference's getChangeableNameObserver here makes that reference take
         * on this one's future names.
         */
        public void setChangeableNameObserver(Observer<String> observer) {
            changeableName.subscribe(observer);
        }

        public Observer<String> getChangeableNameObserver() {
            return new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String newName) {
                    name = newName;
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
        }

        public String getOwnerCellName() {
            return ownerCellName;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FormattedCellRef c = (FormattedCellRef) o;
            // color is left out of both equality and hashCode, which use the same three fields.
            return name.equals(c.name) &&
                    ownerCellName.equals(c.getOwnerCellName()) &&
                    index == c.index;
        }

        @Override
        public int hashCode() {
            return Objects.hash(ownerCellName, name, index);
        }
    }

    public interface CellRefChangedListener {
        void onChanged(List<FormattedCellRef> currentCellRefList, List<FormattedCellRef> prevCellRefList);
    }

    public interface TextChangeListener {
        void onChange(Cell cell, String expression);
    }
}
