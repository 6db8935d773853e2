/*
 * Main spreadsheet screen. It creates a blank Document or loads one by the filename extra, then
 * shares its table with both the grid view and the input panel and wires the listeners that
 * connect them. Taps and drags on the grid select cells, create any missing table cells with their
 * views registered as observers, and either insert cell links into the expression being typed or
 * pass ranges to the style area. Edits set each cell's type and expression. A fresh AddingMachine
 * recalculates a cell when it is applied, when a mode is left, when the table reports a change,
 * and before saving. The input mode decides which buttons are highlighted and whether the grid
 * accepts cell selection.
 */
package world.romas.easycalc;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.Document;
import world.romas.easycalc.data.Table;
import world.romas.easycalc.databinding.SpreadsheetScreenBinding;
import world.romas.easycalc.exception.LoadDocumentException;
import world.romas.easycalc.input.ExpressionArea;
import world.romas.easycalc.input.InputLayout;
import world.romas.easycalc.logic.AddingMachine;
import world.romas.easycalc.logic.Tokenizer;
import world.romas.easycalc.spreadsheet.CellMarker;
import world.romas.easycalc.spreadsheet.CellView;
import world.romas.easycalc.spreadsheet.SpreadsheetLayout;

public class SpreadsheetActivity extends AppCompatActivity {

    private final static String TAG = "SpreadsheetActivity";

    /**
     * Package-private so ExtSelectionListener can reach the grid, the input panel and the
     * document.
     */
    SpreadsheetLayout spreadsheetLayout;
    InputLayout inputLayout;
    Document document;

    private FloatingActionButton activateCalcButton;
    private FloatingActionButton activateFuncButton;
    private FloatingActionButton activateTextButton;
    private FloatingActionButton activateStyleButton;

    /**
     * Set for 2000 ms after a back press in VIEW mode; a further press inside that window finishes
     * the activity.
     */
    private boolean backPressedOnce = false;

    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and before the layout is inflated, so the
        // inflated views pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        document = new Document();

        // Data binding inflates the screen and exposes the document to the layout.
        SpreadsheetScreenBinding binding = DataBindingUtil.setContentView(this, R.layout.spreadsheet_screen);
        binding.setDocument(document);

        setSupportActionBar(findViewById(R.id.spreadsheet_toolbar));

        spreadsheetLayout = findViewById(R.id.spreadsheet_layout);
        spreadsheetLayout.setVisibility(View.GONE);     // hide construction process

        activateCalcButton = findViewById(R.id.activate_calc_button);
        activateFuncButton = findViewById(R.id.activate_function_button);
        activateTextButton = findViewById(R.id.activate_text_button);
        activateStyleButton = findViewById(R.id.activate_style_button);

        inputLayout = findViewById(R.id.input_layout);
        // Every listener is registered before the document is created or loaded.
        inputLayout.setInputModeListener(setupInputModeListener());
        inputLayout.setApplyButtonClickListener(setupApplyButtonClickListener());
        inputLayout.getExpressionArea().setCellRefChangedListener(setupCellLinkChangedListener());
        inputLayout.getExpressionArea().setTextChangeListener(setupTextChangeListener());
        inputLayout.getExpressionArea().setOnClickListener(setupInputTextAreaClickListener());

        spreadsheetLayout.setSelectCellListener(setupSelectCellListener());
        spreadsheetLayout.setChoiceCellListener(setupChoiceCellListener());
        spreadsheetLayout.setExtSelectionCellListener(setupExtSelectionCellListener());

        activateCalcButton.setOnClickListener(setupCalcButtonClickListener());
        activateFuncButton.setOnClickListener(setupFuncButtonClickListener());
        activateTextButton.setOnClickListener(setupTextButtonClickListener());
        activateStyleButton.setOnClickListener(setupStyleButtonClickListener());

        // ------ Document processing -------------

        String DocumentNameExtra = getIntent().getStringExtra(Settings.MESSAGE_TO_SPREADSHEETACTIVITY_FILENAME);

        // The new-file marker means a blank sheet; any other extra is taken as a filename to load.
        if(DocumentNameExtra.equals(getString(R.string.new_file_mark))) {
            document.create();          // create from NEW file event
        } else {
            try {                       // load from saved file
                document.load(DocumentNameExtra);
            } catch (LoadDocumentException e) {
                document.create();      // documents fail handling
                // After a failed load, the extra is rewritten to the marker, so the mode choice
                // below treats the sheet as new.
                DocumentNameExtra = getString(R.string.new_file_mark);
            }
        }

        // From here on, the grid and the input panel share the one table returned by the document,
        // and its change events trigger recalculation.
        document.getTable().setCellChangeListener(setupCellChangeListener());
        spreadsheetLayout.setTable(document.getTable());
        spreadsheetLayout.updateTable();
        inputLayout.setTable(document.getTable());

        spreadsheetLayout.setVisibility(View.VISIBLE);
        spreadsheetLayout.selectCell("A0");

        // setup input mode
        String defaultInputMode;

        // New sheets always open in CALC. Loaded ones use the stored cold-start mode, with "VIEW"
        // when none is stored.
        if(DocumentNameExtra.equals(getString(R.string.new_file_mark))) {
            defaultInputMode = "CALC";
        } else {
            defaultInputMode = Settings.getInstance().getParameter(
                    getApplicationContext(),
                    getString(R.string.input_mode_cold_start),
                    "VIEW"
            );
        }

        // Any stored value other than the three known names falls back to VIEW.
        switch (defaultInputMode) {

            case "VIEW":
                inputLayout.setInputMode(InputLayout.InputMode.VIEW);
                break;
            case "CALC":
                inputLayout.setInputMode(InputLayout.InputMode.CALC);
                break;
            case "TEXT":
                inputLayout.setInputMode(InputLayout.InputMode.TEXT);
                break;
            default:
                inputLayout.setInputMode(InputLayout.InputMode.VIEW);
                break;
        }

        // Version checking, new version ---------------------------------------

        if(Settings.getInstance().getParameter(getApplicationContext(), getString(R.string.version_code), 0) != App.getVersionCode()) {
            // Runs when the stored version code, read as 0 if never stored, differs from the
            // running app's. The what's-new tab is shown and the current code is stored, so it
            // shows once per version change.
            new AboutDialog(this, AboutDialog.Tab.WHATS_NEW).show();
            Settings.getInstance().setParameter(
                    getApplicationContext(),
                    getString(R.string.version_code),
                    App.getVersionCode()
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button alpha is refreshed here as well as by the mode listener.
        highlightActiveButton(inputLayout.getInputMode());
    }

    //-------- input settings listeners ---------------------------------------

    @NonNull
    private Table.CellChangeListener setupCellChangeListener() {

        // Only setType, clear and paste events recalculate the reported cell; every other event
        // type is ignored.
        return (cell, type) -> {

            switch (type) {

                case "setType":
                case "clear":
                case "paste":
                    Log.d(TAG, "CellChangeListener: " +
                            cell.getName() + ": " + type +
                            " , ref: " + document.getTable().getReferenceParentCellNameSet(cell.getName()));

                    processingCell(cell);
                    break;
            }
        };
    }

    private ExpressionArea.TextChangeListener setupTextChangeListener() {

        return (cell, value) -> {

            // TEXT mode forces the edited cell to TEXT. In CALC or FUNCTIONS, the selected cell is
            // checked, not the argument: if it is TEXT with empty text, it becomes DIGITAL. Typing
            // into an emptied text cell therefore starts a numeric one.
            switch (inputLayout.getInputMode()) {

                case TEXT:
                    cell.setType(Cell.Type.TEXT);
                    break;

                case FUNCTIONS:
                case CALC:
                    if(document.getTable().getSelectedCell().getType() == Cell.Type.TEXT &&
                       document.getTable().getSelectedCell().getText().isEmpty()) {

                        document.getTable().getSelectedCell().setType(Cell.Type.DIGITAL);
                    }
                    break;
            }

            // The expression is stored after any type change and in every mode, VIEW and STYLE
            // included.
            cell.setExpression(value);

            Log.d(TAG, "TextChangeListener cell.TYPE: " + cell.getType());
        };
    }

    // ----------------- OptionsMenu callbacks --------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spreadsheet_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_create_table:

                // Restarts this screen for a blank sheet; the flags clear the current task, so the
                // old screen is not kept behind it.
                Intent intent = new Intent(this, SpreadsheetActivity.class);
                intent.putExtra(Settings.MESSAGE_TO_SPREADSHEETACTIVITY_FILENAME, getString(R.string.new_file_mark));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                return true;

            case R.id.action_table_history:

                Intent intentReturn = new Intent(this, HistoryListActivity.class);
                intentReturn.putExtra(Settings.MESSAGE_TO_HISTORY_CURRENT_FILENAME, document.getFilename());
                startActivity(intentReturn);

                return true;

            case R.id.action_edit_name:

                // Keeps the window from resizing while the name dialog is open. On close, the
                // document is saved and the window goes back to resizing with the keyboard hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                NameEditorDialog nameEditorDialog = new NameEditorDialog(this, document);
                nameEditorDialog.setOnCloseNameEditorDialogListener(fileInterface -> {
                    documentSave();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                });
                nameEditorDialog.show();

                return true;

            case R.id.action_about:

                new AboutDialog(this, AboutDialog.Tab.ABOUT).show();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //----------------------------------------------------

    @NonNull
    private ExpressionArea.CellRefChangedListener setupCellLinkChangedListener() {

        // newCells are the references now present in the expression; outdatedCells are those no
        // longer there.
        return (newCells, outdatedCells) -> {

            Log.d(TAG, "CellRefChangedListener outdatedCells: " + outdatedCells.toString());
            Log.d(TAG, "CellRefChangedListener newCells: " + newCells.toString());

            // Old highlights are removed before the new ones are drawn.
            spreadsheetLayout.expiredCellRefSelection(outdatedCells);

            Set<String> cellsSet = new HashSet<>();

            for(ExpressionArea.FormattedCellRef formattedCellRef: newCells) {

                spreadsheetLayout.setCellRefSelection(formattedCellRef);

                // getCells gives the cells a reference covers, so a range adds each of its names.
                // The set keeps a name that appears in several references only once.
                for(Cell cell: document.getTable().getCells(formattedCellRef.getName()).values()) {
                    cellsSet.add(cell.getName());
                }
            }

            Log.d(TAG, "CellsSet for selected cell: " + cellsSet.toString());

            Cell cell = document.getTable().getSelectedCell();

            // The collected names become the selected cell's reference set, passed as a new copy.
            // Nothing is recorded while no cell is selected.
            if(cell != null) {
                document.getTable().addReferenceCellsSet(cell.getName(), new HashSet<>(cellsSet));
            }
        };
    }

    //--------------- CellLinkView -------------------------------------------------

    /**
     * Cursor selection from SpreadsheetLayout to ExpressionArea
     */
    @NonNull
    private SpreadsheetLayout.ChoiceCellListener setupChoiceCellListener() {

        return new SpreadsheetLayout.ChoiceCellListener() {

            @Override
            public void onClick(CellMarker.Handle handle, CellView start, CellView end) {}

            @Override
            public void onStartSelection(int index) {
                // Reference tracking stays off while links are inserted during the drag and is
                // turned back on in onEndSelection.
                inputLayout.getExpressionArea().disableCellRefChangedListener();
            }

            @Override
            public void onSelection(int index, CellView start, CellView end) {

                // A one-cell drag inserts a plain name at the index; a wider one inserts a
                // "start:end" range.
                if(start.equals(end)) {
                    inputLayout.getExpressionArea().insertCellLinkBy(index, start.getName());
                } else {
                    inputLayout.getExpressionArea().insertCellLinkBy(index, start.getName() + ":" + end.getName());
                }
            }

            @Override
            public void onEndSelection(int index, CellView start, CellView end) {

                // Always passes the "start:end" form, even when both ends are the same cell.
                addTableCell(start.getName() + ":" + end.getName());
                inputLayout.getExpressionArea().enableCellRefChangedListener();
                spreadsheetLayout.resizeHeaders(document.getTable().getSelectedCell().getName());
            }

            @Override
            public void onChoice(CellView view) {

                // A single tap creates the cell if needed, then inserts its name as a link.
                addTableCell(view.getName());
                inputLayout.getExpressionArea().insertCellLink(view.getName());
            }
        };
    }

    /**
     * Makes sure every cell named by link is in the table, creating missing ones and registering
     * the matching CellView as an observer; existing cells are left untouched. For a range, column
     * letters are turned into numbers and row parts parsed as integers; a non-numeric row part
     * makes Integer.valueOf throw NumberFormatException. Every column-row pair is then visited.
     * For B1:C2, with C one column after B: countX = 2 and countY = 2 - 1 + 1 = 2, giving B1, B2,
     * C1 and C2. An end before the start gives a count of zero or less, so nothing is created.
     */
    final void addTableCell(String link) {

        if(!Tokenizer.isCellExtended(link)) {

            if(!document.getTable().containsCell(link)) {
                document.getTable().createCell(link).addObserver(spreadsheetLayout.getCellView(link));
            }

        } else {

            String[] cells = link.split(":");

            Pair<String, String> startCellHeaders = Table.getSplitedPairHeaders(cells[0]);
            Pair<String, String> endCellHeaders = Table.getSplitedPairHeaders(cells[1]);

            int startX = Table.getNumberByLetters(startCellHeaders.first);
            int stopX = Table.getNumberByLetters(endCellHeaders.first);

            int countX = stopX - startX + 1;
            int startY = Integer.valueOf(startCellHeaders.second);
            int stopY = Integer.valueOf(endCellHeaders.second);
            int countY = stopY - startY + 1;

            for(int i = 0; i < countX; i++) {
                for (int j = 0; j < countY; j++) {

                    // Rebuilds each name from the column number and row, for example column index
                    // startX + 1 with row 2 gives "C2" in the B1:C2 case.
                    String linkStep = Table.getLettersByNumber(i + startX) + (j + startY);

                    if(!document.getTable().containsCell(linkStep)) {
                        document.getTable().createCell(linkStep).addObserver(spreadsheetLayout.getCellView(linkStep));
                    }
                }
            }
        }
    }

    /**
     * Recalculates the selected cell; does nothing when no cell is selected.
     */
    final void processingCell() {

        Cell cell = document.getTable().getSelectedCell();

        if(cell != null) {
            processingCell(cell);
        }
    }

    private void processingCell(Cell c) {

        if(c != null) {

            // A new machine is built on every call and works over the whole table.
            AddingMachine machine = new AddingMachine(document.getTable(), AddingMachine.PRECISION, RoundingMode.HALF_UP);
            // Calculation starts from the given cell and works through the whole table.
            machine.calculate(c);
        }
    }

    @NonNull
    private SpreadsheetLayout.SelectCellListener setupSelectCellListener() {

        // Fired when a single cell is selected: start is the cell to select, and end, when given,
        // names a cell to recalculate.
        return (start, end) -> {

            // A single-cell selection brings back the input buttons that a range selection hides.
            disableInputActivateButton(false);

            // The cell is created first if missing, so the table holds it when it is selected.
            addTableCell(start.getName());
            document.getTable().setSelectedCell(start.getName());

            // Recalculation is skipped in VIEW and STYLE modes.
            if((inputLayout.getInputMode() != InputLayout.InputMode.VIEW) &&
                    (inputLayout.getInputMode() != InputLayout.InputMode.STYLE)) {

                if(end != null) {
                    processingCell(document.getTable().getCell(end.getName()));
                }
            }

            // Both the expression area and the style area are pointed at the new selected cell;
            // the style area gets a one-element list.
            inputLayout.getExpressionArea().enableCellRefChangedListener();
            inputLayout.getExpressionArea().setSelectedCell(document.getTable().getSelectedCell());
            inputLayout.getStyleCellArea().setSelectedCells(new ArrayList<>(Collections.singleton(document.getTable().getSelectedCell())));
        };
    }

    //-------------------- CellMarkView ----------------------------------------------------

    @NonNull
    private CellMarker.CellMarkerListener setupExtSelectionCellListener() {
        return new ExtSelectionListener(this);
    }

    /**
     * true hides the function, text and calc buttons while a range is marked; the style button is
     * never hidden here.
     */
    public void disableInputActivateButton(boolean isExtSelectCell) {

        if(isExtSelectCell) {
            activateFuncButton.setVisibility(View.GONE);
            activateTextButton.setVisibility(View.GONE);
            activateCalcButton.setVisibility(View.GONE);
        } else {
            activateFuncButton.setVisibility(View.VISIBLE);
            activateTextButton.setVisibility(View.VISIBLE);
            activateCalcButton.setVisibility(View.VISIBLE);
        }
    }

    //---------- buttons listeners ---------------------------------------------------------

    @NonNull
    private InputLayout.ApplyClickListener setupApplyButtonClickListener() {

        return () -> {

            // Follows the same type rules as typing, except that CALC and FUNCTIONS turn any TEXT
            // cell into DIGITAL, not only an empty one. The cell is then recalculated and the
            // selection moves to the next cell.
            switch (inputLayout.getInputMode()) {

                case TEXT:
                    document.getTable().getSelectedCell().setType(Cell.Type.TEXT);
                    break;

                case FUNCTIONS:
                case CALC:
                    if(document.getTable().getSelectedCell().getType() == Cell.Type.TEXT) {
                        document.getTable().getSelectedCell().setType(Cell.Type.DIGITAL);
                    }
                    break;
            }

            processingCell();
            spreadsheetLayout.selectNextCell();
        };
    }

    @NonNull
    private View.OnClickListener setupCalcButtonClickListener() {

        return v -> {

            // Pressing the button of the active mode returns to VIEW and recalculates. Otherwise
            // its mode is entered and, if nothing is selected, A0 is selected so there is a cell
            // to edit. The function and text buttons work the same way.
            if (inputLayout.getInputMode() == InputLayout.InputMode.CALC) {
                inputLayout.setInputMode(InputLayout.InputMode.VIEW);
                processingCell();
            } else {

                inputLayout.setInputMode(InputLayout.InputMode.CALC);

                if (document.getTable().getSelectedCell() == null) {
                    spreadsheetLayout.selectCell("A0");
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener setupFuncButtonClickListener() {

        return v -> {

            if (inputLayout.getInputMode() == InputLayout.InputMode.FUNCTIONS) {
                inputLayout.setInputMode(InputLayout.InputMode.VIEW);
                processingCell();
            } else {

                inputLayout.setInputMode(InputLayout.InputMode.FUNCTIONS);

                if (document.getTable().getSelectedCell() == null) {
                    spreadsheetLayout.selectCell("A0");
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener setupTextButtonClickListener() {

        return v -> {

            if (inputLayout.getInputMode() == InputLayout.InputMode.TEXT) {
                inputLayout.setInputMode(InputLayout.InputMode.VIEW);
                processingCell();
            } else {

                inputLayout.setInputMode(InputLayout.InputMode.TEXT);

                if (document.getTable().getSelectedCell() == null) {
                    spreadsheetLayout.selectCell("A0");
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener setupStyleButtonClickListener() {

        return v -> {

            // Before the mode toggles, a non-text selected cell is recalculated.
            if(document.getTable().getSelectedCell().getType() != Cell.Type.TEXT) {
                processingCell();
            }

            if (inputLayout.getInputMode() == InputLayout.InputMode.STYLE) {
                inputLayout.setInputMode(InputLayout.InputMode.VIEW);
            } else {

                inputLayout.setInputMode(InputLayout.InputMode.STYLE);
                // Entering STYLE refreshes the style area for the current selection.
                inputLayout.getStyleCellArea().update();

                if (document.getTable().getSelectedCell() == null) {
                    spreadsheetLayout.selectCell("A0");
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener setupInputTextAreaClickListener() {

        return v -> {

            // Tapping the expression area switches from VIEW to CALC; in any other mode the tap
            // changes nothing.
            if (inputLayout.getInputMode() == InputLayout.InputMode.VIEW) {
                inputLayout.setInputMode(InputLayout.InputMode.CALC);

                if (document.getTable().getSelectedCell() == null) {
                    spreadsheetLayout.selectCell("A0");
                }
            }
        };
    }

    //------------------------------------------------------

    @NonNull
    private InputLayout.InputModeListener setupInputModeListener() {

        return inputMode -> {

            highlightActiveButton(inputMode);

            // CALC and FUNCTIONS put the grid in edit mode with cell selection on; VIEW, TEXT and
            // STYLE use view mode with selection off.
            switch (inputMode) {

                case CALC:
                case FUNCTIONS:
                    spreadsheetLayout.setCellViewMode(SpreadsheetLayout.CellViewMode.EDIT_MODE);
                    spreadsheetLayout.enableCellSelection();
                    break;

                case VIEW:
                case TEXT:
                case STYLE:
                    spreadsheetLayout.setCellViewMode(SpreadsheetLayout.CellViewMode.VIEW_MODE);
                    spreadsheetLayout.disableCellSelection();
                    break;
            }
        };
    }

    /**
     * The active mode's button is fully opaque and the rest drop to 0.7; in VIEW mode all four are
     * dimmed.
     */
    private void highlightActiveButton(InputLayout.InputMode inputMode) {

        if (inputMode == InputLayout.InputMode.CALC) {
            activateCalcButton.setAlpha(1f);
        } else {
            activateCalcButton.setAlpha(0.7f);
        }

        if (inputMode == InputLayout.InputMode.FUNCTIONS) {
            activateFuncButton.setAlpha(1f);
        } else {
            activateFuncButton.setAlpha(0.7f);
        }

        if (inputMode == InputLayout.InputMode.TEXT) {
            activateTextButton.setAlpha(1f);
        } else {
            activateTextButton.setAlpha(0.7f);
        }

        if (inputMode == InputLayout.InputMode.STYLE) {
            activateStyleButton.setAlpha(1f);
        } else {
            activateStyleButton.setAlpha(0.7f);
        }
    }

    //---------------------------------------------------------------------------

    @Override
    protected void onStop() {
        super.onStop();
        // Saves on every stop, then stores the filename as the last opened document.
        documentSave();

        //save last selected document
        Settings.getInstance().setParameter(
                getApplicationContext(),
                "last_document_filename",
                document.getFilename()   );

    }

    private void documentSave() {

        Log.d(TAG, "document.save(): " + document.getFilename());

        // The selected cell is recalculated before writing, so pending input is evaluated in the
        // saved data.
        processingCell();

        document.save();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d(TAG, "onRestart");

        try {
            // A failed header reload is only printed; the screen keeps its current state and the
            // selection is still refreshed.
            document.reloadHeaders();
        } catch (LoadDocumentException e) {
            e.printStackTrace();
        }

        spreadsheetLayout.updateSelection();
    }

    @Override
    public void onBackPressed() {
        // In VIEW mode, the first press shows a hint and sets the flag for 2000 ms, and a second
        // press inside that time finishes the screen. In any other mode, a press returns to VIEW
        // and recalculates the selected cell.
        if (backPressedOnce) {
            finish();
        } else {
            if (inputLayout.getInputMode() == InputLayout.InputMode.VIEW) {
                Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
            }
        }

        if (inputLayout.getInputMode() == InputLayout.InputMode.VIEW) {
            backPressedOnce = true;
            new Handler().postDelayed(() -> backPressedOnce = false, 2000);
        } else {
            inputLayout.setInputMode(InputLayout.InputMode.VIEW);
            processingCell();
        }
    }
}
