/*
 * Handles a range selection made with the cell marker's handles. While the handles are dragged, it
 * switches the input panel to style mode and hides the value-entry buttons. When the drag ends, it
 * makes sure every cell in the range exists in the table and passes those cells to the style area.
 * Tapping a handle opens a popup to clear, copy or cut the range, and also to paste when the
 * table's buffer holds cells. All state it touches is reached through the package-private fields
 * of the SpreadsheetActivity it is given.
 */
package world.romas.easycalc;

import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.widget.PopupMenu;

import java.util.ArrayList;

import world.romas.easycalc.input.InputLayout;
import world.romas.easycalc.spreadsheet.CellMarker;
import world.romas.easycalc.spreadsheet.CellView;

class ExtSelectionListener implements CellMarker.CellMarkerListener {

    /**
     * Popup item ids, used both when adding items and as switch labels; the order argument given
     * with each keeps them listed in this order.
     */
    private final int CLEAR = 1;
    private final int COPY = 2;
    private final int CUT = 3;
    private final int PAST = 4;

    final SpreadsheetActivity activity;

    ExtSelectionListener(SpreadsheetActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(CellMarker.Handle handle, CellView start, CellView end) {

        // Turns reference tracking in the expression area back on, which onStartSelection turned
        // off when the drag began.
        activity.inputLayout.getExpressionArea().enableCellRefChangedListener();

        // The range link in "start:end" form, for example "B1:C3", which the clear and cut actions
        // use.
        String link = start.getName() + ":" + end.getName();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(App.getContext(), R.style.AppTheme);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, handle);
        popup.getMenu().add(Menu.NONE, CLEAR, 1, R.string.context_menu_clear);
        popup.getMenu().add(Menu.NONE, COPY, 2, R.string.context_menu_copy);
        popup.getMenu().add(Menu.NONE, CUT, 3, R.string.context_menu_cut);
        // Paste is offered only while the table reports a full buffer, so a copy or cut must come
        // first.
        if(activity.document.getTable().isBufferFull()){
            popup.getMenu().add(Menu.NONE, PAST, 4, R.string.context_menu_past);
        }

        popup.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {

                case CLEAR:
                    activity.inputLayout.getExpressionArea().clear();
                    activity.document.getTable().clearCells(link);
                    break;

                case COPY:
                    activity.document.getTable().copyCells(start.getName(), end.getName(), false);
                    break;

                case CUT:
                    // A true flag marks the copy as a cut, and the range is then cleared, so the
                    // source cells end up empty in the table and in the expression area.
                    activity.document.getTable().copyCells(start.getName(), end.getName(), true);
                    activity.document.getTable().clearCells(link);
                    activity.inputLayout.getExpressionArea().clear();
                    break;

                case PAST:
                    // Paste is anchored at the start cell, which is then selected so the input
                    // panel shows it.
                    activity.document.getTable().pastCells(start.getName());
                    activity.spreadsheetLayout.selectCell(start.getName());
                    break;
            }

            // The click is always reported as handled, including ids that match no case.
            return true;
        });

        popup.show();
    }

    @Override
    public void onStartSelection(int index) {
        activity.inputLayout.getExpressionArea().disableCellRefChangedListener();
        activity.processingCell();
    }

    @Override
    public void onSelection(int index, CellView start, CellView end) {

        // VIEW mode is left as it is; every other mode moves to STYLE while the range is being
        // dragged.
        if(activity.inputLayout.getInputMode() != InputLayout.InputMode.VIEW) {
            activity.inputLayout.setInputMode(InputLayout.InputMode.STYLE);
        }

        activity.disableInputActivateButton(true);
    }

    @Override
    public void onEndSelection(int index, CellView start, CellView end) {

        String link;
        // A one-cell range is stored as a plain name and brings back the input buttons and
        // reference tracking. For example, B2..B2 gives "B2", while B2..C3 gives "B2:C3" and keeps
        // the buttons hidden.
        if(!start.getName().equals(end.getName())) {
            link = start.getName() + ":" + end.getName();
        } else {
            link = start.getName();
            activity.disableInputActivateButton(false);
            activity.inputLayout.getExpressionArea().enableCellRefChangedListener();
        }

        activity.addTableCell(link);
        // The style area receives every cell the link covers. They come from the table only after
        // addTableCell has created any missing ones.
        activity.inputLayout.getStyleCellArea().setSelectedCells(new ArrayList<>(activity.document.getTable().getCells(link).values()));

        Log.d("SpreadsheetActivity", "onEndSelection: " + start.getName() + " " + end.getName());
    }
}
