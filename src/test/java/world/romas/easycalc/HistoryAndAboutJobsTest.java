/*
 * Checks the history screen and the about dialog, both opened from the spreadsheet's menu. The
 * history starts with three saved documents with staggered modification times, and the tests check
 * its ordering, outlining, filtering, opening, renaming and deleting. The about test checks the
 * dialog's tabs, its centred title, scrolling to in-page anchors and opening external links.
 * saveDocument copies the open document under a new file and name, touch backdates a file, and
 * openHistory stops the spreadsheet before building the history screen from the intent the menu
 * sent.
 */
package world.romas.easycalc;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import world.romas.easycalc.data.Document;
import world.romas.easycalc.exception.LoadDocumentException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11 and 12: the history of saved documents, and the about dialog, each opened from the
 * spreadsheet's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndAboutJobsTest {

  /**
   * Milliseconds in a day, held as a long so that multiplying by a day count is done in long
   * arithmetic.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  private ActivityController<SpreadsheetActivity> controller;
  private SpreadsheetActivity screen;

  @Before
  public void setUp() {
    Screens.freshStorage();
    controller = Screens.startSpreadsheet();
    // Starting the spreadsheet also shows the about dialog on its What's new tab, which the about
    // test reads without opening it.
    screen = controller.get();
  }

  /** Saves the open document again as the app does, under another file name and name. */
  private void saveDocument(String filename, String name, boolean temporary, int daysAgo)
          throws LoadDocumentException {
    Document document = new Document();
    // Loading the open document's file gives a copy with the same table. Only its filename, name
    // and temporary flag change before saving.
    document.load(screen.document.getFilename());
    document.setFilename(filename);
    document.name.set(name);
    document.setTempStatus(temporary);
    document.save();
    // Backdated after saving, because writing the file sets its modification time to now.
    touch(filename, daysAgo);
  }

  private static void touch(String filename, int daysAgo) {
    // setLastModified returns false when the time cannot be set, so the assert catches that.
    assertTrue(new File(Settings.DOCKS_DIR, filename).setLastModified(System.currentTimeMillis() - daysAgo * DAY));
  }

  /** The open document (changed 3 days ago), "Older" (2 days) and "Newer" (1 day), in history. */
  private HistoryListActivity openHistory() throws LoadDocumentException {
    saveDocument("older", "Older", false, 2);
    saveDocument("newer", "Newer", true, 1);
    shadowOf(screen).clickMenuItem(R.id.action_table_history);
    Intent intent = Screens.nextScreen(screen);
    // Stopping the spreadsheet saves the open document and refreshes its file time. It is
    // therefore backdated to 3 days only after the stop, which makes it the oldest of the three.
    controller.pause().stop();
    touch(screen.document.getFilename(), 3);
    // setup takes the activity through create, start and resume and makes it visible, so the list
    // exists before idling.
    HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
    Screens.idle();
    return history;
  }

  /** The list's row at the position as its adapter makes it: the screen lays out only a few. */
  private static View row(HistoryListActivity history, int position) {
    ListView list = history.findViewById(R.id.history_list);
    // A null convertView makes the adapter inflate a fresh row view.
    return list.getAdapter().getView(position, null, list);
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static int rows(HistoryListActivity history) {
    return ((ListView) history.findViewById(R.id.history_list)).getAdapter().getCount();
  }

  @Test
  public void theHistoryListsNewestFirstWithTheOpenDocumentOnTopOutlinedAndBackReturns() throws Exception {
    HistoryListActivity history = openHistory();

    // The open document comes first despite being the oldest, then Newer (1 day) before Older (2
    // days).
    assertEquals(3, rows(history));
    View open = row(history, 0);
    assertEquals(screen.document.name.get(), text(open, R.id.name_table));
    // getCreatedFromResId shows which drawable resource made the background, here the border that
    // marks the open document.
    assertEquals(R.drawable.current_document_border,
            shadowOf(open.findViewById(R.id.history_row_layout).getBackground()).getCreatedFromResId());
    assertEquals(View.VISIBLE, open.findViewById(R.id.temrorary_status_text).getVisibility());
    assertEquals("Newer", text(row(history, 1), R.id.name_table));
    assertEquals("Older", text(row(history, 2), R.id.name_table));
    assertNull(row(history, 2).findViewById(R.id.history_row_layout).getBackground());
    // Older was saved lasting, so its temporary label is hidden, while the open document's label
    // shows.
    assertEquals(View.GONE, row(history, 2).findViewById(R.id.temrorary_status_text).getVisibility());

    shadowOf(history).clickMenuItem(R.id.action_create_table);
    Intent next = Screens.nextScreen(history);
    assertEquals(SpreadsheetActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(history.getString(R.string.new_file_mark), next.getStringExtra("SPREADSHEET_FILE_NAME"));

    history.onBackPressed();
    assertTrue(history.isFinishing());
  }

  @Test
  public void theFilterKeepsMatchingNamesAndATapOpensTheTappedDocument() throws Exception {
    HistoryListActivity history = openHistory();
    EditText filter = history.findViewById(R.id.filter_edittext);
    assertEquals(View.GONE, filter.getVisibility());

    shadowOf(history).clickMenuItem(R.id.action_search_document);
    assertEquals(View.VISIBLE, filter.getVisibility());
    // Upper-case "OLD" still matches "Older", so the filter ignores case. The list updates
    // asynchronously, hence the wait.
    filter.setText("OLD");
    Screens.idleUntil(() -> rows(history) == 1);
    assertEquals("Older", text(row(history, 0), R.id.name_table));

    // Tapping the description area opens the document by its filename, "older", not by its name.
    row(history, 0).findViewById(R.id.row_description_area).performClick();
    Intent next = Screens.nextScreen(history);
    assertEquals(SpreadsheetActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("older", next.getStringExtra("SPREADSHEET_FILE_NAME"));
    assertEquals("Older", Screens.open(next).get().document.name.get());

    // Choosing the search item again hides the filter and brings back all three rows.
    shadowOf(history).clickMenuItem(R.id.action_search_document);
    assertEquals(View.GONE, filter.getVisibility());
    Screens.idleUntil(() -> rows(history) == 3);
  }

  @Test
  public void theEditButtonRenamesTheOpenDocumentAndTheSpreadsheetKeepsTheName() throws Exception {
    HistoryListActivity history = openHistory();

    row(history, 0).findViewById(R.id.edit_name_button).performClick();
    Screens.idle();
    NameEditorDialog dialog = (NameEditorDialog) ShadowDialog.getLatestDialog();
    ViewGroup form = (ViewGroup) dialog.findViewById(R.id.name_dialog_ok_button).getParent();
    // The edit button opens the name dialog prefilled with the row's document name.
    assertEquals(screen.document.name.get(), ((EditText) form.getChildAt(0)).getText().toString());
    ((EditText) form.getChildAt(0)).setText("Renamed");
    dialog.findViewById(R.id.name_dialog_ok_button).performClick();
    Screens.idle();

    assertFalse(dialog.isShowing());
    View renamed = row(history, 0);
    assertEquals("Renamed", text(renamed, R.id.name_table));
    assertEquals(screen.document.getFilename(), text(renamed, R.id.filename_table));
    // Renaming makes the document lasting, so the temporary label is gone while the filename is
    // unchanged.
    assertEquals(View.GONE, renamed.findViewById(R.id.temrorary_status_text).getVisibility());

    history.onBackPressed();
    assertTrue(history.isFinishing());
    // After a restart, the spreadsheet must show the name given in the history screen.
    controller.restart().start().resume();
    Screens.idle();
    assertEquals("Renamed", ((Toolbar) screen.findViewById(R.id.spreadsheet_toolbar)).getSubtitle().toString());
    // Editing a cell and stopping saves again. The saved file must still carry the new name and
    // lasting status.
    screen.document.getTable().getCell("A0").setExpression("5");
    controller.pause().stop();
    Document saved = new Document();
    saved.load(screen.document.getFilename());
    assertEquals("Renamed", saved.name.get());
    assertFalse(saved.getTempStatus());
  }

  @Test
  public void deleteRemovesTheCheckedOrOffersTheTemporaryOnesThenBackTwiceExits() throws Exception {
    HistoryListActivity history = openHistory();

    // With Newer's checkbox ticked, delete removes just that file without asking.
    row(history, 1).findViewById(R.id.checkBox).performClick();
    shadowOf(history).clickMenuItem(R.id.action_delete_documents);
    Screens.idle();
    assertFalse(new File(Settings.DOCKS_DIR, "newer").exists());
    assertEquals(2, rows(history));

    // With nothing ticked, delete offers to remove the temporary documents. Confirming removes the
    // open one, which is temporary, and keeps Older.
    shadowOf(history).clickMenuItem(R.id.action_delete_documents);
    AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(offer.isShowing());
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screens.idle();
    assertEquals(1, rows(history));
    assertEquals("Older", text(row(history, 0), R.id.name_table));
    assertFalse(new File(Settings.DOCKS_DIR, screen.document.getFilename()).exists());
    assertTrue(new File(Settings.DOCKS_DIR, "older").exists());

    history.onBackPressed();
    // The first back only shows the exit hint, and a second press right after it finishes the
    // screen.
    assertEquals(history.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
    assertFalse(history.isFinishing());
    history.onBackPressed();
    assertTrue(history.isFinishing());
  }

  @Test
  public void theAboutDialogRendersBothTabsScrollsToAnchorsAndOpensOtherLinks() {
    AboutDialog whatsNew = (AboutDialog) ShadowDialog.getLatestDialog();
    TabHost tabs = whatsNew.findViewById(R.id.about_tab_host);
    assertEquals(R.id.whats_new_tab, currentTab(tabs).getContentViewId());
    assertEquals(screen.getString(R.string.whats_new), currentTab(tabs).getIndicatorLabel());
    String news = ((TextView) whatsNew.findViewById(R.id.whats_new_view)).getText().toString();
    assertTrue(news.startsWith("What's new in version 21"));
    whatsNew.dismiss();

    shadowOf(screen).clickMenuItem(R.id.action_about);
    Screens.idle();
    AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
    tabs = about.findViewById(R.id.about_tab_host);
    assertEquals(R.id.about_tab, currentTab(tabs).getContentViewId());
    assertEquals(screen.getString(R.string.about), currentTab(tabs).getIndicatorLabel());

    TextView aboutView = about.findViewById(R.id.about_view);
    Spanned text = (Spanned) aboutView.getText();
    // The markup's centring tag becomes an AlignmentSpan rather than visible text. Exactly one
    // centred span covers the title and subtitle.
    assertFalse(text.toString().contains("<center>"));
    AlignmentSpan[] centred = text.getSpans(0, text.length(), AlignmentSpan.class);
    assertEquals(1, centred.length);
    assertEquals(Layout.Alignment.ALIGN_CENTER, centred[0].getAlignment());
    // Trimming and collapsing whitespace ignore the line breaks inside the centred block.
    assertEquals("EasyCalc A spreadsheet calculator", text.subSequence(text.getSpanStart(centred[0]),
            text.getSpanEnd(centred[0])).toString().trim().replaceAll("\\s+", " "));

    ScrollView scroll = about.findViewById(R.id.about_tab);
    assertEquals(0, scroll.getScrollY());
    // An in-page anchor link scrolls the about tab's ScrollView to the line holding the "Cell
    // references" heading instead of starting an activity.
    link(text, "#references").onClick(aboutView);
    Layout layout = aboutView.getLayout();
    int heading = layout.getLineTop(layout.getLineForOffset(text.toString().indexOf("Cell references")));
    // The heading must lie below the top and within the scrollable range, so a scroll left at 0 or
    // clamped to the end would not pass.
    assertTrue(heading > 0 && heading < aboutView.getHeight() - scroll.getHeight());
    assertEquals(heading, scroll.getScrollY());

    // An external link starts a VIEW activity carrying the link's address as its data.
    link(text, "https://en.wikipedia.org/wiki/Spreadsheet").onClick(aboutView);
    Intent viewer = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("https://en.wikipedia.org/wiki/Spreadsheet", viewer.getDataString());

    about.findViewById(R.id.about_close_button).performClick();
    assertFalse(about.isShowing());
  }

  /** The shown tab, as Robolectric's TabHost keeps it. */
  private static ShadowTabHost.ShadowTabSpec currentTab(TabHost tabs) {
    // The shadow TabHost keeps the current TabSpec, and that spec's own shadow gives its content
    // view id and label.
    return shadowOf(shadowOf(tabs).getCurrentTabSpec());
  }

  private static URLSpan link(Spanned text, String url) {
    for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
      // Returns the first span with exactly this URL. A missing link fails the test instead of
      // returning null.
      if (span.getURL().equals(url)) return span;
    }
    throw new AssertionError("no link to " + url);
  }
}
