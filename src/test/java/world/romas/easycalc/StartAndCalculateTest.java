/*
 * Tests that drive the app from its own start through the Screens helpers. They cover the storage
 * permission answer, making the folders and failing to, the hand-off to SpreadsheetActivity with a
 * file name extra, the new document's grid and the what's-new dialog. The last tests type
 * expressions on the calculator and evaluate them. setUp empties storage before every test, so
 * folders and documents one test makes never reach the next. The calculator tests go through
 * Screens.start and Screens.press, which wait for panel switches that land later, from another
 * thread.
 */
package world.romas.easycalc;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import world.romas.easycalc.input.InputLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 3: the start, a new document and calculating, from the app's own start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndCalculateTest {

  @Before
  public void setUp() {
    // Several tests check whether the start creates the work folder or fails to, so each must
    // begin without it.
    Screens.freshStorage();
  }

  @Test
  public void grantedStartMakesTheFoldersAndOpensANewDocument() {
    FirstRunActivity firstRun = Screens.launch();
    // Granting is what makes the start create the folders; the checks below rely on
    // onRequestPermissionsResult having run synchronously.
    Screens.answerPermission(firstRun, true);

    assertTrue(Settings.getInstance().getDocksFolder().isDirectory());
    // nextScreen skips started intents without a component, which the permission request leaves on
    // the activity's list.
    Intent next = Screens.nextScreen(firstRun);
    assertEquals(SpreadsheetActivity.class.getName(), next.getComponent().getClassName());
    // A new document is asked for by passing the new_file_mark string as the file name extra
    // instead of a real name.
    assertEquals(firstRun.getString(R.string.new_file_mark), next.getStringExtra("SPREADSHEET_FILE_NAME"));
  }

  @Test
  public void deniedStartWarnsAndItsButtonAsksAgain() {
    FirstRunActivity firstRun = Screens.launch();
    View warning = firstRun.findViewById(R.id.warning_layout);
    // Before any answer the warning is INVISIBLE, not GONE, and the assertion checks that exact
    // value.
    assertEquals(View.INVISIBLE, warning.getVisibility());

    Screens.answerPermission(firstRun, false);
    assertEquals(View.VISIBLE, warning.getVisibility());
    assertEquals(firstRun.getString(R.string.permission_denied_toast_text), ShadowToast.getTextOfLatestToast());

    shadowOf(firstRun).getLastRequestedPermission();
    firstRun.findViewById(R.id.request_permission_button).performClick();
    // The button must issue a fresh request, and nothing may be created while the permission stays
    // denied.
    assertNotNull(shadowOf(firstRun).getLastRequestedPermission());
    assertFalse(Settings.getInstance().getWorkFolder().exists());
  }

  @Test
  public void aFolderThatCannotBeMadeShowsTheCriticalDialog() throws IOException {
    // A plain file at the work folder's path makes creating the folder fail; createNewFile
    // returning true confirms freshStorage left the path free.
    assertTrue(new File(Settings.WORK_DIR).createNewFile());
    FirstRunActivity firstRun = Screens.launch();
    Screens.answerPermission(firstRun, true);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    TextView message = dialog.findViewById(android.R.id.message);
    assertEquals(firstRun.getString(R.string.critical_warning_m2), message.getText().toString());
    // A null next screen means the start stops at the dialog instead of opening a spreadsheet.
    assertEquals(null, Screens.nextScreen(firstRun));
  }

  @Test
  public void theStartReopensTheLastDocument() {
    // The first spreadsheet is stopped before the second launch; the second start is expected to
    // pass back this file name rather than the new-file mark.
    SpreadsheetActivity first = Screens.startSpreadsheet().stop().get();
    String filename = first.document.getFilename();

    FirstRunActivity firstRun = Screens.launch();
    Screens.answerPermission(firstRun, true);
    Intent next = Screens.nextScreen(firstRun);
    assertEquals(filename, next.getStringExtra("SPREADSHEET_FILE_NAME"));
  }

  @Test
  public void aNewDocumentIsNamedSavedAndShownOnA26By26Grid() {
    SpreadsheetActivity screen = Screens.startSpreadsheet().get();

    String name = screen.document.getFilename();
    // Four digits, then five two-digit groups: date parts joined by hyphens, an underscore, then
    // time parts joined by hyphens.
    assertTrue(name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
    assertTrue(new File(Settings.DOCKS_DIR, name).isFile());
    // A new document starts temporary, the status StoredDocumentsTest ties to expiry.
    assertTrue(screen.document.getTempStatus());
    Toolbar toolbar = screen.findViewById(R.id.spreadsheet_toolbar);
    assertEquals(name, toolbar.getSubtitle().toString());

    // Column labels run A to Z in the header's single row; row labels run 0 to 25, so index 25
    // reads "25"; the main table's last row holds 26 cells.
    TableRow columns = (TableRow) ((TableLayout) screen.findViewById(R.id.column_header)).getChildAt(0);
    TableLayout rows = screen.findViewById(R.id.row_header);
    assertEquals(26, columns.getChildCount());
    assertEquals("A", ((TextView) columns.getChildAt(0)).getText().toString());
    assertEquals("Z", ((TextView) columns.getChildAt(25)).getText().toString());
    assertEquals(26, rows.getChildCount());
    assertEquals("25", ((TextView) ((TableRow) rows.getChildAt(25)).getChildAt(0)).getText().toString());
    assertEquals(26, ((TableRow) ((TableLayout) screen.findViewById(R.id.main_table)).getChildAt(25)).getChildCount());
  }

  @Test
  public void theWhatsNewDialogShowsOncePerVersion() {
    Screens.startSpreadsheet();
    Dialog first = ShadowDialog.getLatestDialog();
    assertTrue(first instanceof AboutDialog);
    first.dismiss();

    // The second start must not open another dialog, so the latest one is still the dismissed
    // first, compared by identity.
    Screens.startSpreadsheet();
    assertTrue(ShadowDialog.getLatestDialog() == first);
  }

  @Test
  public void equalsEvaluatesTheSelectedCellAndSelectsTheOneBelow() {
    SpreadsheetActivity screen = Screens.start();
    // Worked example: 12+3×2 gives 12+6 = 18, so multiplication binds tighter than addition.
    Screens.press(screen, "1", "2", "+", "3", "×", "2");
    assertEquals("12+3×2", screen.inputLayout.getExpressionArea().getExpression());
    Screens.apply(screen);

    assertEquals("18", screen.document.getTable().getCell("A0").getResult());
    assertEquals("18", Screens.cellText(screen, "A0"));
    // Rows count from 0, so the cell below A0 is A1.
    assertEquals("A1", screen.document.getTable().getSelectedCell().getName());
  }

  @Test
  public void aBadExpressionGivesErrorAndAToast() {
    SpreadsheetActivity screen = Screens.start();
    // A trailing operator; the toast formats addingmachine_message6 with the offending "+".
    Screens.press(screen, "1", "+");
    Screens.apply(screen);

    assertEquals("ERROR", screen.document.getTable().getCell("A0").getResult());
    assertEquals(screen.getString(R.string.addingmachine_message6, "+"), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aTapOnTheExpressionAreaInViewSwitchesToCalc() {
    SpreadsheetActivity screen = Screens.start();
    // In CALC this button switches to VIEW at once, but the keypad hides later, hence the wait for
    // the "1" button to disappear.
    screen.findViewById(R.id.activate_calc_button).performClick();
    assertEquals(InputLayout.InputMode.VIEW, screen.inputLayout.getInputMode());
    Screens.idleUntil(() -> Screens.calcButton(screen, "1") == null);

    screen.findViewById(R.id.expression_area).performClick();
    assertEquals(InputLayout.InputMode.CALC, screen.inputLayout.getInputMode());
    Screens.idleUntil(() -> Screens.calcButton(screen, "1") != null);
  }
}
