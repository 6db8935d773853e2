/*
 * Shows the saved documents from the documents folder as a filterable list, newest first, with the
 * caller's current document pinned at the top. It lets the user open, rename, create and delete
 * documents. onResume reads the current file name from the launching intent and calls
 * updateDocumentList. That method reloads every file into rowList, which is the adapter's backing
 * list, and into documentMap, which maps file names to loaded Documents. The row handlers look
 * documents up in that map by the row's file name, and opening or creating a document starts the
 * spreadsheet screen in a fresh task.
 */
package world.romas.easycalc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import world.romas.easycalc.data.Document;
import world.romas.easycalc.data.FileInterface;
import world.romas.easycalc.exception.LoadDocumentException;
import world.romas.easycalc.histrory.HistoryListRowAdapter;
import world.romas.easycalc.histrory.HistoryRow;

/**
 * This class implements the screen with the list of saved documents.
 */
public class HistoryListActivity extends AppCompatActivity {

    private static final String TAG = "HistoryListActivity";

    private HistoryListRowAdapter historyListRowAdapter;
    private Toolbar historyScreenToolbar;
    private ActionBar ab;
    private EditText inputFilter;
    /**
     * Keyed by file name so row callbacks can reach the loaded Document. Entries are added or
     * replaced on each reload but removed only when their file is deleted on this screen.
     */
    private Map<String, FileInterface> documentMap = new HashMap<>();
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced. The adapter's cast relies on it being an ArrayList.
     */
    private List<HistoryRow> rowList = new ArrayList<>();
    /**
     * File name of the document the caller was editing; empty means none. Empty changes how back
     * behaves, and it is set to empty after that document is deleted here.
     */
    private String currentDocumentName = "";
    /**
     * Set by a back press when no document is current and reset 2000 ms later, giving the window
     * for the exiting second press.
     */
    private boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_screen);

        historyScreenToolbar = findViewById(R.id.history_screen_toolbar);
        setSupportActionBar(historyScreenToolbar);
        ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final HistoryListActivity activity = this;

        historyListRowAdapter = new HistoryListRowAdapter(this, (ArrayList<HistoryRow>) rowList);
        ListView historyListView = findViewById(R.id.history_list);
        historyListView.setAdapter(historyListRowAdapter);

        historyListRowAdapter.setOnClickListener((pos, row) -> {
            // Click on document row. Start spreadsheet editing screen.
            Intent intent = new Intent(activity.getBaseContext(), SpreadsheetActivity.class);
            intent.putExtra(Settings.MESSAGE_TO_SPREADSHEETACTIVITY_FILENAME,
                    documentMap.get(row.getFilename()).getFilename());
            // NEW_TASK with CLEAR_TASK clears the existing task, so this list is finished and back
            // from the spreadsheet does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });

        historyListRowAdapter.setEditButtonOnClickListener((pos, row) -> {
            // Click on EditButton inside row. Show Name editing dialog.
            final NameEditorDialog nameEditorDialog = new NameEditorDialog(activity, (Document) documentMap.get(row.getFilename()));
            // After the dialog's OK, the document is written to its file and the whole list is
            // reloaded. The row then shows the new name and date and is re-sorted.
            nameEditorDialog.setOnCloseNameEditorDialogListener(document -> {
                Log.d(TAG, "File Save");
                ((Document) document).save();
                activity.updateDocumentList();
                activity.historyListRowAdapter.notifyDataSetChanged();
            });
            nameEditorDialog.show();

        });

        inputFilter = findViewById(R.id.filter_edittext);
        inputFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters the adapter. Clearing the field from the search menu
                // item also arrives here, with an empty sequence.
                historyListRowAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Read on every resume rather than only on creation, so the pinned document follows the
        // latest launching intent.
        currentDocumentName = getIntent().getStringExtra(Settings.MESSAGE_TO_HISTORY_CURRENT_FILENAME);

        updateDocumentList();
        historyListRowAdapter.notifyDataSetChanged();
    }

    /**
     * Loads documents into a form list.
     */
    private void updateDocumentList() {
        rowList.clear();

        // The filter keeps regular files only, so subfolders of the documents folder are never
        // loaded.
        File[] files = Settings.getInstance().getDocksFolder().listFiles(File::isFile);

        for (File file : files) {
            Document document = new Document();
            try {
                document.load(file);
                addDocumentToListView(document, file.lastModified());
            } catch (LoadDocumentException e) {
                // A file that fails to load is logged and left out, instead of aborting the whole
                // reload.
                Log.d(TAG, "Can't load document: " + file.getName());
            }
        }

        Collections.sort(rowList, (row1, row2) -> -Long.compare(row1.getLastModifiedDate(), row2.getLastModifiedDate()));
        // Collections.sort is stable, so this second pass moves the current document to the front
        // and keeps the date order of the rest. Example: dates 300, 200, 100 with the 100 row
        // current become 100, 300, 200.
        Collections.sort(rowList, (row1, row2) -> -Boolean.compare(currentDocumentName.equals(row1.getFilename()), currentDocumentName.equals(row2.getFilename())));
    }

    /**
     * Add document in form list.
     *
     * @param document document
     * @param date     the last change date of the document
     */
    private void addDocumentToListView(Document document, long date) {
        HistoryRow row = new HistoryRow();

        row.setName(document.name.get());
        row.setDescription(document.description.get());
        row.setFilename(document.getFilename());
        row.setTempStatus(document.getTempStatus());
        // File.lastModified returns 0 when the time cannot be read, so 0 falls back to the date
        // stored in the document. Otherwise the file time is written into both the row and the
        // document.
        if (date != 0) {
            row.setLastModifiedDate(date);
            document.setLastModifiedDate(date);
        } else {
            row.setLastModifiedDate(document.getLastModifiedDate());
        }

        if (currentDocumentName.equals(document.getFilename())) {
            Log.d(TAG, "isCurrentDocument");
            row.setCurrentDocument(true);
        }

        // Adding a file to a document list.
        rowList.add(row);

        // Add to document map, to access the document by filename.
        documentMap.put(row.getFilename(), document);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search_document:
                // Show filter EditText for document name.
                inputFilter.setVisibility(inputFilter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (inputFilter.getVisibility() == View.VISIBLE) {
                    inputFilter.requestFocus();
                } else {
                    inputFilter.getText().clear();
                }
                return true;

            case R.id.action_create_table:
                Intent intent = new Intent(this, SpreadsheetActivity.class);
                // The new-file mark string is sent in place of a real file name, telling the
                // spreadsheet screen to start a new document.
                intent.putExtra(Settings.MESSAGE_TO_SPREADSHEETACTIVITY_FILENAME, getString(R.string.new_file_mark));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return true;

            case R.id.action_delete_documents:
                // Handling work with check boxes
                boolean isOneSelected = false;
                Iterator<HistoryRow> iter = rowList.iterator();
                while (iter.hasNext()) {
                    HistoryRow row = iter.next();
                    if (row.getCheckboxState()) {
                        isOneSelected = true;
                        // Iterator.remove lets rows be dropped mid-walk. The row and its map entry
                        // go only when the delete succeeds, so a failed delete leaves the row
                        // visible.
                        File file = new File(Settings.DOCKS_DIR + "/" + row.getFilename());
                        if (file.delete()) {
                            // Deleting the current document clears currentDocumentName and hides
                            // the Up arrow; back presses then use the double-press exit.
                            if (row.getFilename().equals(currentDocumentName)) {
                                currentDocumentName = "";
                                if (ab != null) {
                                    ab.setDisplayHomeAsUpEnabled(false);
                                }
                            }
                            iter.remove();
                            documentMap.remove(row.getFilename());
                        }
                    }
                }
                // With no box checked and a non-empty list, the button instead offers to delete
                // every temporary document. With an empty list it does nothing.
                if (!isOneSelected && rowList.size() > 0) {
                    // Handling work with temporary files (marked - "new file").
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                    final HistoryListActivity activity = this;
                    builder.setTitle(R.string.delete_files)
                            .setMessage(R.string.delete_files_message)
                            .setCancelable(true)
                            .setPositiveButton(R.string.delete_files_ok_button, (dialog, which) -> {
                                Iterator<HistoryRow> iter2 = activity.rowList.iterator();
                                while (iter2.hasNext()) {
                                    HistoryRow row = iter2.next();
                                    // Same removal steps as the checked-row loop, but selected by
                                    // temp status. The adapter is notified here because this runs
                                    // later, when the dialog button is pressed.
                                    if (row.getTempStatus()) {
                                        File file = new File(Settings.DOCKS_DIR + "/" + row.getFilename());
                                        if (file.delete()) {
                                            if (row.getFilename().equals(activity.currentDocumentName)) {
                                                activity.currentDocumentName = "";
                                                if (ab != null) {
                                                    ab.setDisplayHomeAsUpEnabled(false);
                                                }
                                            }
                                            iter2.remove();
                                            activity.documentMap.remove(row.getFilename());
                                            activity.historyListRowAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }).setNegativeButton(R.string.delete_files_cancel_button, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }
                // Runs right after the dialog is shown and before any choice, so it only reflects
                // checked-row deletions.
                historyListRowAdapter.notifyDataSetChanged();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate custom menu
        getMenuInflater().inflate(R.menu.menu_history_screen, menu);
        return true;
    }

    /**
     * Override the processing of the touch of the BACK button.
     */
    @Override
    public void onBackPressed() {
        // Without a current document, back needs two presses within 2000 ms, and the second calls
        // finishAffinity. Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show
        // the toast twice.
        if (currentDocumentName.length() == 0) {
            if (backPressedOnce) {
                finishAffinity();
            } else {
                Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
            }
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }
}
