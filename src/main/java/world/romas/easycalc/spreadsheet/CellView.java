package world.romas.easycalc.spreadsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.widget.TableRow;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.cellstyles.CellStyle;
import world.romas.easycalc.spreadsheet.cellfilters.CellFilter;

/**
 * UI component of a spreadsheet cell, represents a {@link Cell}
 */
@SuppressLint("ViewConstructor")
public class CellView extends AppCompatTextView implements Observer {

    private static final String TAG = "CellView";
    /**
     * The cell width is kept between 5 and 10 ems.
     */
    private static final int MIN_CELL_SIZE = 5;
    public static final int MAX_CELL_SIZE = 10;

    Set<CellFilter> cellFilters;

    private Context context;
    private ResizeListener resizeListener;

    public CellView(Context context, String name) {
        super(context);
        this.context = context;

        setPadding(10, 10, 10, 10);
        setMinEms(MIN_CELL_SIZE);
        setMaxEms(MAX_CELL_SIZE);
        // Matching the parent's height keeps all cells in a row the same height.
        setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT
        ));
        // The name is kept as the tag; getName returns "null" when no tag is set.
        setTag(name);
        setBackground(context.getDrawable(R.drawable.cell_border));
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
        setTextColor(Color.BLACK);
        // Filters run in ascending getOrder. Two filters with equal order count as the same
        // element here.
        cellFilters = new TreeSet<>((o1, o2) -> o1.getOrder().compareTo(o2.getOrder()));
    }

    public String getName() {
        return String.valueOf(getTag());
    }

    /**
     * This method assign to the property {@link TextView#setText(CharSequence)} string obtained by applying
     * all filters ({@link CellFilter#filter(String)}) to the original string
     *
     * @param s - string, which supposed to be set
     */
    public void setText(String s) {
        super.setText(filter(s));
    }

    /**
     * @param s - original string to be changed via applying filters
     * @return resulted string
     */
    private String filter(String s) {
        // With no filters, s is returned unchanged.
        String resultString = s;
        for (CellFilter filter : cellFilters) {
            resultString = filter.filter(resultString);
        }
        return resultString;
    }

    /**
     * Because equality comes from the comparator, this replaces any filter that has the same order
     * with cellFilter.
     */
    public void addFilter(CellFilter cellFilter) {
        if (!cellFilters.add(cellFilter)) {
            cellFilters.remove(cellFilter);
            cellFilters.add(cellFilter);
        }
    }

    public void removeFilter(CellFilter cellFilter) {
        cellFilters.remove(cellFilter);
    }

    /**
     * Stretches the cell to match its parent's width.
     */
    public void bustPerformance() {
        setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Restores the layout params the constructor set.
     */
    public void defaultPerformance() {
        setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT
        ));
    }

    private int getViewHeight() {
        // Zero spec values mean UNSPECIFIED, so this gives the natural size and overwrites the
        // measured size until the next layout pass.
        this.measure(0, 0);
        return this.getMeasuredHeight();
    }

    private int getViewWidth() {
        this.measure(0, 0);
        return this.getMeasuredWidth();
    }

    /**
     * Handler of {@link CellView} updating process;
     * it is called by the observable {@link Cell} this view shows
     * @param o - the observed {@link Cell}
     * @param arg - name of the change
     */
    @Override
    public void update(Observable o, Object arg) {
        // Non-String args are ignored. Any String, even an unknown flag, still notifies the resize
        // listener.
        if (arg instanceof String) {
            String flag = (String) arg;
            Cell topic = (Cell) o;

            Log.d(TAG, "update: " + flag);
            switch (flag) {
                case "setText":
                    this.setText(topic.getText());
                    break;
                case "applyStyles":
                    this.applyStyle(topic.getStyles());
                    this.setText(topic.getText());
                    break;
                case "update":
                    // Styles are applied before the text is set.
                    this.applyStyle(topic.getStyles());
                    this.setText(topic.getText());
                    break;
            }
            if (resizeListener != null) {
                resizeListener.resizing(getName());
            }
        }
    }

    public void applyStyle(Set<CellStyle> styles) {
        // Styles are applied in the set's iteration order.
        for (CellStyle cellStyle : styles) {
            cellStyle.styleThis(this);
        }
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    interface ResizeListener {
        void resizing(String name);
    }

    @Override
    public String toString() {
        return "CellView{" +
                getName() +
                '}';
    }
}
