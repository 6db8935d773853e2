/*
 * Renders a Table as a scrollable grid of CellViews with a row-header strip and a column-header
 * strip. Each header is sized to the largest cell in its row or column, and each header strip
 * scrolls together with the main grid. setTable must be called before updateTable. updateTable
 * builds the headers first so that createMainTable can attach each cell to its two headers through
 * headersMap, then it sizes the headers. One accent marker follows the selected cell, and further
 * markers, grouped by owning cell name, highlight cell references from an expression while
 * selection is enabled.
 */
package world.romas.easycalc.spreadsheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.Table;
import world.romas.easycalc.input.ExpressionArea;
import world.romas.easycalc.spreadsheet.scroll.SpreadsheetScrollView;

public class SpreadsheetLayout extends FrameLayout {
    private static final String TAG = "SpreadsheetLayout";

    private Table table;

    /**
     * Starts in VIEW_MODE; long clicks reach the choice listener only in EDIT_MODE.
     */
    private CellViewMode cellViewMode = CellViewMode.VIEW_MODE;

    /**
     * Row headers are keyed by their index string ("0", "1", …) and column headers by
     * Table.getLettersByNumber(i), all in one map, so resizeHeaders can look up either kind by
     * name.
     */
    private Map<String, Header> headersMap = new HashMap<>();
    /**
     * Keyed by column header name followed by row index; a rebuild with the same table size
     * replaces entries under the same keys.
     */
    private Map<String, CellView> cellViewMap = new HashMap<>();


    private SelectCellListener selectCellListener;
    private ChoiceCellListener choiceCellListener;

    /**
     * Only applied to selectCellMarker if set before updateTable creates that marker.
     */
    private CellMarker.CellMarkerListener extSelectionCellListener;

    private CellMarker selectCellMarker;

    private FrameLayout mainTableLayout;

    /**
     * False until enableCellSelection; while false, setCellRefSelection does nothing.
     */
    private boolean isCellSelectionEnabled;

    /**
     * Null until updateTable runs, so the methods that iterate it need updateTable to have been
     * called. Maps an owning cell name to the markers for the references in that cell's
     * expression.
     */
    private Map<String, Set<CellMarker>> cellMarkerMap;

    /**
     * Each constructor inflates the layout into this view before setupScrollListener, which looks
     * up scroll views that exist only after inflation.
     */
    public SpreadsheetLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.spreadsheet_layout, this);
        setupScrollListener();
    }

    public SpreadsheetLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.spreadsheet_layout, this);
        setupScrollListener();
    }

    public SpreadsheetLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.spreadsheet_layout, this);
        setupScrollListener();
    }

    public CellViewMode getCellViewMode() {
        return cellViewMode;
    }

    public void setCellViewMode(CellViewMode cellViewMode) {
        this.cellViewMode = cellViewMode;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void updateTable() {
        // A fresh map on every rebuild, so markers from an earlier build are no longer tracked.
        cellMarkerMap = new HashMap<>();

        // CellMarker create for select cell animation
        selectCellMarker = new CellMarker(getContext(), null, getResources().getColor(R.color.colorAccent), false, true, CellMarker.Handle.Type.RECTANGLE);
        if (extSelectionCellListener != null)
            selectCellMarker.setCellMarkerListener(extSelectionCellListener);
        selectCellMarker.arise();
        // The marker is drawn on main_table_layout as an overlay above the cells rather than
        // inside a table row.
        mainTableLayout = findViewById(R.id.main_table_layout);
        mainTableLayout.addView(selectCellMarker);

        // Cleared before recreation because createMainTable reads this map to attach cells to
        // headers, and stale headers would receive cells.
        headersMap.clear();

        // Headers must exist before createMainTable registers cells with them. resizeHeaders comes
        // last because it measures those registered cells.
        createColumnHeaders();
        createRowHeaders();
        createMainTable();

        resizeHeaders();
    }

    /**
     * Links each scroll view with its partner in both directions: the vertical content with the
     * row header and the horizontal content with the column header. Scrolling either side moves
     * the other, keeping labels aligned with cells.
     */
    private void setupScrollListener() {
        SpreadsheetScrollView content = findViewById(R.id.verticalScroll_of_main_table);
        SpreadsheetScrollView contentHorizontal = findViewById(R.id.horizontalScroll_of_main_table);
        SpreadsheetScrollView rowHeader = findViewById(R.id.scroll_of_row_header);
        SpreadsheetScrollView colHeader = findViewById(R.id.scroll_of_column_header);

        content.setScrollMimic(rowHeader);
        rowHeader.setScrollMimic(content);
        contentHorizontal.setScrollMimic(colHeader);
        colHeader.setScrollMimic(contentHorizontal);

    }

    /**
     * Adds one TableRow per table row, each holding a single Header labelled with the row index.
     */
    private void createRowHeaders() {
        TableLayout rowHeaderTableLayout = findViewById(R.id.row_header);
        rowHeaderTableLayout.removeAllViews();
        for (int i = 0; i < table.getRows(); i++) {
            TableRow rowHeaderTableRow = new TableRow(getContext());
            Header header = new Header(getContext(), String.valueOf(i), Header.Type.ROW);
            rowHeaderTableRow.addView(header);
            headersMap.put(String.valueOf(i), header);
            rowHeaderTableLayout.addView(rowHeaderTableRow);
        }
    }

    /**
     * All column headers share one TableRow, so they line up horizontally above the grid.
     */
    private void createColumnHeaders() {
        TableLayout columnTableLayout = findViewById(R.id.column_header);
        columnTableLayout.removeAllViews();
        TableRow columnHeaderTableRow = new TableRow(getContext());
        for (int i = 0; i < table.getColumns(); i++) {
            Header header = new Header(getContext(), Table.getLettersByNumber(i), Header.Type.COLUMN);
            columnHeaderTableRow.addView(header);
            headersMap.put(Table.getLettersByNumber(i), header);
        }
        columnTableLayout.addView(columnHeaderTableRow);
    }

    private void createMainTable() {
        // One listener of each kind is created and shared by every cell; the listeners tell cells
        // apart by the view passed to them.
        final View.OnClickListener cellViewOnClick = setupCellClick();
        final View.OnLongClickListener cellViewOnLongClick = setupCellLongClick();
        final CellView.ResizeListener cellViewResizeListener = setupCellResizeListener();

        TableLayout mainTable = findViewById(R.id.main_table);
        mainTable.removeAllViews();
        for (int i = 0; i < table.getRows(); i++) {
            TableRow mainTableRow = new TableRow(getContext());
            mainTableRow.setTag("Row" + i);
            mainTableRow.setClickable(true);
            for (int j = 0; j < table.getColumns(); j++) {
                // The name is the column header name followed by the row index. This is the same
                // key format that cellViewMap and setCellRefSelection use.
                String cellName = Table.getLettersByNumber(j) + i;
                CellView cellView = new CellView(getContext(), cellName);
                // Registers the cell with its column header, then its row header, so each header
                // knows which cells to measure when resizing.
                Header header = headersMap.get(Table.getLettersByNumber(j));
                if (header != null)
                    header.addChildCell(cellView);
                header = headersMap.get(String.valueOf(i));
                if (header != null)
                    header.addChildCell(cellView);

                // Subscribes the view to changes of the cell with this name in the table.
                table.addObservers(cellName, cellView);

                cellView.setOnClickListener(cellViewOnClick);
                cellView.setOnLongClickListener(cellViewOnLongClick);
                cellView.setResizeListener(cellViewResizeListener);

                cellViewMap.put(Table.getLettersByNumber(j) + i, cellView);
                mainTableRow.addView(cellView);
            }
            mainTable.addView(mainTableRow);
        }
    }

    /**
     * With no names, every header is resized; otherwise each given name must be a key in
     * headersMap. Selection markers are refreshed afterwards because their positions follow the
     * new header sizes.
     */
    private void resizeHeaders(String... headersName) {
        Log.d(TAG, "resizeHeaders: " + Arrays.toString(headersName));
        if (headersName.length == 0) {
            for (Header header : headersMap.values())
                header.resize();
        } else {
            for (String headerName : headersName)
                headersMap.get(headerName).resize();
        }
        updateSelection();
    }

    /**
     * Splits a cell name into its column part (first) and row part (second) and resizes just those
     * two headers.
     */
    public void resizeHeaders(String cellName) {
        Pair<String, String> detailsHeaders = Table.getSplitedPairHeaders(cellName);
        resizeHeaders(detailsHeaders.first, detailsHeaders.second);
    }

    /**
     * Repositions the selection marker and every reference marker currently shown; hidden markers
     * are skipped until they reappear.
     */
    public void updateSelection() {
        selectCellMarker.updateMark();
        for (Set<CellMarker> cellMarkerSet : cellMarkerMap.values()) {
            for (CellMarker cellMarker : cellMarkerSet) {
                if (!cellMarker.isGone())
                    cellMarker.updateMark();
            }
        }
    }

    /**
     * When a cell changes size, only its own column header and row header are resized, not the
     * whole table.
     */
    private CellView.ResizeListener setupCellResizeListener() {
        return new CellView.ResizeListener() {
            @Override
            public void resizing(String updatableCellName) {
                Pair<String, String> headersRowColumn = Table.getSplitedPairHeaders(updatableCellName);
                resizeHeaders(headersRowColumn.first, headersRowColumn.second);
            }
        };
    }

    private View.OnClickListener setupCellClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CellView cellView = (CellView) v;
                String cellName = String.valueOf(cellView.getName());
                selectCell(cellName);
            }
        };
    }

    private View.OnLongClickListener setupCellLongClick() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true consumes the long click in EDIT_MODE; in VIEW_MODE returning
                // false leaves the event unconsumed.
                if (cellViewMode == CellViewMode.EDIT_MODE) {
                    choiceCell((CellView) v);
                    return true;
                } else
                    return false;
            }
        };
    }

    /**
     * Does nothing when no choice listener has been set.
     */
    private void choiceCell(CellView cellView) {
        if (choiceCellListener != null)
            choiceCellListener.onChoice(cellView);
    }

    /**
     * Shows a marker for one cell reference in an expression. The marker is reused if one with the
     * same name and index already belongs to the owning cell; otherwise a circle-handled marker is
     * created. In both cases it is then linked, recoloured, revealed if hidden, and placed over
     * the referenced cell or range.
     */
    public void setCellRefSelection(ExpressionArea.FormattedCellRef cellRef) {

        if (isCellSelectionEnabled) {

            Set<CellMarker> cellMarkerSet;

            String ownerCellName = cellRef.getOwnerCellName();
            if (!cellMarkerMap.containsKey(ownerCellName)) {
                cellMarkerSet = new HashSet<>();
                cellMarkerMap.put(ownerCellName, cellMarkerSet);
            } else
                cellMarkerSet = cellMarkerMap.get(ownerCellName);

            CellMarker cellMarker = null;

            for (CellMarker iCellMarker : cellMarkerSet) {
                // Identity is name plus index, so the same reference written twice in one
                // expression gets two separate markers.
                if (iCellMarker.getName().equals(cellRef.getName()) && iCellMarker.getIndex() == cellRef.getIndex()) {
                    cellMarker = iCellMarker;
                    break;
                }
            }

            if (cellMarker == null) {
                cellMarker = new CellMarker(getContext(), cellRef.getName(), cellRef.getColor(), true, true, CellMarker.Handle.Type.CIRCLE);
                cellMarker.setOwnerCell(cellViewMap.get(cellRef.getOwnerCellName()));
                cellMarker.setIndex(cellRef.getIndex());
                // The choice listener also serves as the marker listener, which is why
                // ChoiceCellListener extends CellMarkerListener.
                cellMarker.setCellMarkerListener(choiceCellListener);
                mainTableLayout.addView(cellMarker);
                cellMarkerSet.add(cellMarker);
            }

            // Exchanges name observers in both directions so that changes to the marker and to the
            // reference can each reach the other.
            cellMarker.setChangeableNameObserver(cellRef.getChangeableNameObserver());
            cellRef.setChangeableNameObserver(cellMarker.getChangeableNameObserver());

            cellMarker.setColor(cellRef.getColor());

            // The first appearance animates from the owning cell; a marker reappearing after
            // gone() is reset to animate from the owning cell again.
            if (cellMarker.getStartAnimationCellView() == null)
                cellMarker.setStartAnimationCellView(cellViewMap.get(cellRef.getOwnerCellName()));
            if (cellMarker.isGone()) {
                cellMarker.setStartAnimationCellView(cellViewMap.get(cellRef.getOwnerCellName()));
                cellMarker.arise();
            }
            String name = cellRef.getName();
            // A range such as "A1:B3" is split into its two corner cells and marked as a span
            // between them.
            if (name.contains(":")) {
                String[] split = name.split(":");
                cellMarker.markCell(cellViewMap.get(split[0]), cellViewMap.get(split[1]));
            } else
                cellMarker.markCell(cellViewMap.get(name));
        }
    }

    /**
     * Hides the markers for the given references. Only the marker set of the first reference's
     * owner is searched, so every reference in the list is expected to share that owner. Hidden
     * markers stay in the set and setCellRefSelection can reuse them.
     */
    public void expiredCellRefSelection(List<ExpressionArea.FormattedCellRef> cellRefs) {

        if (cellRefs.size() > 0) {

            Set<CellMarker> cellMarkerSet = cellMarkerMap.get(cellRefs.get(0).getOwnerCellName());

            if (cellMarkerSet != null) {
                for (CellMarker cellMarker : cellMarkerSet) {
                    for (ExpressionArea.FormattedCellRef cellRef : cellRefs) {
                        Log.d(TAG, "cellRef.getName(): " + cellRef.getName() + " - cellMarker.getMarkedCell().getName(): " + cellMarker.getName());
                        if (cellRef.getName().equals(cellMarker.getName()) && cellRef.getIndex() == cellMarker.getIndex())
                            cellMarker.gone();
                    }
                }
            }
        }
    }

    /**
     * Only turns the flag on; existing markers stay hidden until setCellRefSelection shows them
     * again.
     */
    public void enableCellSelection() {
        isCellSelectionEnabled = true;
    }

    /**
     * Hides every reference marker of every owner but keeps them in cellMarkerMap for later reuse.
     */
    public void disableCellSelection() {
        isCellSelectionEnabled = false;
        for (Set<CellMarker> cellMarkerSet : cellMarkerMap.values()) {
            for (CellMarker cellMarker : cellMarkerSet)
                cellMarker.gone();
        }
    }

    public CellView getCellView(String cellName) {
        return cellViewMap.get(cellName);
    }

    /**
     * Reads the previously selected cell from the table before moving the marker, so the listener
     * receives both the new view and the old one. The old view is null when nothing was selected.
     * selectCellListener must be set before this is called.
     */
    public void selectCell(String cellName) {
        CellView previousSelectedCellView = null;

        Cell previousSelectedCell = table.getSelectedCell();

        if (previousSelectedCell != null)
            previousSelectedCellView = cellViewMap.get(previousSelectedCell.getName());

        CellView selectedCellView = cellViewMap.get(cellName);
        selectCellMarker.markCell(selectedCellView);

        selectCellListener.onSelect(selectedCellView, previousSelectedCellView);

    }

    /**
     * Moves the selection one row down in the same column. On the last row the index is not
     * incremented: with 10 rows and row 9 selected, row stays 9 and the same cell is selected
     * again. Does nothing when no cell is selected.
     */
    public void selectNextCell() {
        if (table.getSelectedCell() != null) {
            Pair<String, String> currentSelectedCellCoordinatesPair = Table.getSplitedPairHeaders(table.getSelectedCell().getName());
            // The second part of the split name is the row index as decimal text.
            int row = Integer.parseInt(currentSelectedCellCoordinatesPair.second);
            if (row < table.getRows() - 1)
                row++;
            Log.d(TAG, currentSelectedCellCoordinatesPair.first + row);
            selectCell(currentSelectedCellCoordinatesPair.first + row);
        }
    }

    public void setSelectCellListener(SelectCellListener selectCellListener) {
        this.selectCellListener = selectCellListener;
    }

    public void setChoiceCellListener(ChoiceCellListener choiceCellListener) {
        this.choiceCellListener = choiceCellListener;
    }

    public void setExtSelectionCellListener(CellMarker.CellMarkerListener extSelectionCellListener) {
        this.extSelectionCellListener = extSelectionCellListener;
    }

    public enum CellViewMode {VIEW_MODE, EDIT_MODE}

    public interface SelectCellListener {
        void onSelect(CellView currentlySelectedCellView, CellView previousSelectedCellView);
    }

    /**
     * Extends CellMarkerListener so the same object can be given to reference markers in
     * setCellRefSelection.
     */
    public interface ChoiceCellListener extends CellMarker.CellMarkerListener {
        void onChoice(CellView cellView);
    }

    /**
     * A header label sized along one axis by its cells. A row header has a fixed width and takes
     * the height of its tallest cell; a column header has a fixed height and takes the width of
     * its widest cell.
     */
    static class Header extends AppCompatTextView {

        private Type type;
        private List<CellView> cellViews = new ArrayList<>();

        public Header(Context context, String headerName, Type type) {
            super(context);
            this.type = type;

            // Padding values are raw pixels, not density-scaled units.
            this.setPadding(8, 8, 8, 8);
            this.setBackground(context.getDrawable(R.drawable.header_border));
            this.setTextColor(getResources().getColor(R.color.textColorSecondary));
            this.setText(headerName);
            this.setGravity(Gravity.CENTER);

            switch (type) {
                case ROW:
                    this.setWidth(context.getResources().getDimensionPixelSize(R.dimen.table_row_header_width));
                    break;
                case COLUMN:
                    this.setHeight(context.getResources().getDimensionPixelSize(R.dimen.table_header_column_height));
                    break;
            }
        }

        /**
         * Cells are only ever added; updateTable creates new Header objects instead of clearing
         * this list.
         */
        public void addChildCell(CellView cellView) {
            cellViews.add(cellView);
        }

        public void resize() {
            switch (type) {
                case ROW:
                    resizeHeight();
                    break;
                case COLUMN:
                    resizeWidth();
                    break;
            }
        }

        /**
         * With no registered cells the width becomes 0.
         */
        private void resizeWidth() {
            int maxWidth = 0;
            for (CellView cellView : cellViews) {
                int width = getViewWidth(cellView);
                if (width > maxWidth)
                    maxWidth = width;
            }
            setWidth(maxWidth);
        }

        /**
         * With no registered cells the height becomes 0.
         */
        private void resizeHeight() {
            int maxHeight = 0;
            for (CellView cellView : cellViews) {
                int height = getViewHeight(cellView);
                if (height > maxHeight)
                    maxHeight = height;
            }
            setHeight(maxHeight);
        }

        private int getViewHeight(View view) {
            // A measure spec of 0 means UNSPECIFIED with size 0, so the view reports its natural
            // content size, unaffected by the current layout constraints.
            view.measure(0, 0);
            return (view.getMeasuredHeight());
        }

        private int getViewWidth(View view) {
            view.measure(0, 0);
            return (view.getMeasuredWidth());
        }

        enum Type {ROW, COLUMN}

    }

}
