/*
 * Drives the spreadsheet screen under Robolectric to check several things: a document is saved
 * when its screen stops and reloaded at the next start, and a document whose serialised table
 * names the style and currency classes in other packages still loads. It also checks that the name
 * dialog renames and persists a document, that the menu and back key move between screens and
 * modes, and that DocumentMonitoring reports file events. Storage is reset by Screens.freshStorage
 * before each test.
 */
package world.romas.easycalc;

import android.content.Intent;
import android.os.FileObserver;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.Currency;
import world.romas.easycalc.data.Document;
import world.romas.easycalc.data.cellstyles.BoldText;
import world.romas.easycalc.data.cellstyles.CellStyle;
import world.romas.easycalc.data.cellstyles.CurrencySuffix;
import world.romas.easycalc.histrory.DocumentMonitoring;
import world.romas.easycalc.input.InputLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9, 10, 13 and 15: saving and reopening a document (also one written under the former class
 * names), its name and description, the spreadsheet's navigation and the folder monitoring.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

  @Before
  public void setUp() {
    Screens.freshStorage();
  }

  @Test
  public void theDocumentIsSavedWhenItsScreenStopsAndReopensAtTheNextStart() {
    ActivityController<SpreadsheetActivity> controller = Screens.startSpreadsheet();
    SpreadsheetActivity screen = controller.get();
    Screens.press(screen, "1", "2", "+", "3");
    Screens.apply(screen);
    String filename = screen.document.getFilename();
    // Pausing and stopping the screen saves the document. The next start then opens that same
    // file, which the filename comparison checks, rather than a new one.
    controller.pause().stop();

    SpreadsheetActivity reopened = Screens.startSpreadsheet().get();
    assertEquals(filename, reopened.document.getFilename());
    assertEquals("12+3", reopened.document.getTable().getCell("A0").getExpression());
    assertEquals("15", reopened.document.getTable().getCell("A0").getResult());
    assertEquals("15", Screens.cellText(reopened, "A0"));
    // The reopened document comes up in VIEW mode, while a freshly created table starts in CALC,
    // as the menu test shows.
    assertEquals(InputLayout.InputMode.VIEW, reopened.inputLayout.getInputMode());
  }

  @Test
  public void aDocumentWrittenUnderTheFormerClassNamesStillLoads() throws Exception {
    ActivityController<SpreadsheetActivity> controller = Screens.startSpreadsheet();
    SpreadsheetActivity screen = controller.get();
    Screens.press(screen, "7");
    Screens.apply(screen);
    Cell a0 = screen.document.getTable().getCell("A0");
    // A bold style and a currency style put the class names of both CellStyle subclasses and of
    // Currency into the serialised table, which the rewrite below must find.
    a0.addCustomStyles(new BoldText(true), new CurrencySuffix(new Currency("EUR", "€", "Euro")));
    controller.pause().stop();

    File file = new File(Settings.DOCKS_DIR, screen.document.getFilename());
    List<String> lines = new ArrayList<>();
    for (String line : Files.readAllLines(file.toPath())) {
      // The table line holds a Base64 serialised stream behind the 7-character "table@@" prefix.
      // Its line breaks are stored as "&&" so the stream stays on one line of the file.
      if (line.startsWith("table@@")) {
        byte[] stream = Base64.decode(line.substring(7).replace("&&", "\n"), Base64.DEFAULT);
        byte[] old = toFormerClassNames(stream);
        String oldText = new String(old, StandardCharsets.ISO_8859_1);
        // The rewritten stream must name the classes only in the other packages, with no trace of
        // the data package left, or the reload would not exercise the mapping.
        assertTrue(oldText.contains("world.romas.easycalc.spreadsheet.cellstyles.BoldText"));
        assertTrue(oldText.contains("world/romas/easycalc/input/currencypicker/Currency;"));
        assertFalse(oldText.matches("(?s).*easycalc[./]data[./](cellstyles|Currency).*"));
        // Re-encoded the same way, with Base64's line breaks turned back into "&&".
        line = "table@@" + Base64.encodeToString(old, Base64.DEFAULT).replace("\n", "&&");
      }
      lines.add(line);
    }
    Files.write(file.toPath(), lines);

    // The reload succeeds only if the app maps the rewritten names onto its current classes. The
    // checks below then confirm that the style values survived, not just the cell result.
    SpreadsheetActivity reopened = Screens.startSpreadsheet().get();
    assertEquals(screen.document.getFilename(), reopened.document.getFilename());
    Cell cell = reopened.document.getTable().getCell("A0");
    assertEquals("7", cell.getResult());
    boolean bold = false;
    String currency = null;
    for (CellStyle style : cell.getCustomStyles()) {
      if (style instanceof BoldText) bold = ((BoldText) style).isBold();
      if (style instanceof CurrencySuffix) currency = ((CurrencySuffix) style).getCurrency().getSymbol();
    }
    assertTrue(bold);
    assertEquals("€", currency);
    // "€7" is CurrencySuffixSetter's LEFT case: the symbol goes straight before the result, with
    // no space.
    assertEquals("€7", Screens.cellText(reopened, "A0"));
  }

  /**
   * Rewrites the class names of the serialised stream as the app wrote them before the classes
   * moved: each name (dotted, or as a field type "Lworld/...;") is a modified-UTF8 string after a
   * 2-byte length, so the length is rewritten with it.
   */
  private static byte[] toFormerClassNames(byte[] stream) {
    // ISO-8859-1 maps each byte to one char and back unchanged, so string offsets equal byte
    // offsets and binary data survives the round trip.
    String s = new String(stream, StandardCharsets.ISO_8859_1);
    // Matches a data-package class name written either dotted or slashed, with the backreference
    // keeping one separator throughout. The name may be wrapped as a field type descriptor with a
    // leading L and a trailing semicolon.
    Matcher m = Pattern.compile("L?world([./])romas\\1easycalc\\1data\\1(Currency|cellstyles\\1[\\w$]+);?")
            .matcher(s);
    StringBuilder out = new StringBuilder();
    int last = 0;
    while (m.find()) {
      // Skips any match not preceded by a big-endian 2-byte length equal to its own length, so
      // only whole serialised strings are rewritten. For example, a 40-char name must follow bytes
      // 0x00, 0x28.
      if (((s.charAt(m.start() - 2) << 8) | s.charAt(m.start() - 1)) != m.group().length()) continue;
      String sep = m.group(1);
      // Both replacements reuse the separator the matched name used, so dotted names stay dotted
      // and descriptors stay slashed.
      String old = m.group()
              .replace("data" + sep + "cellstyles", "spreadsheet" + sep + "cellstyles")
              .replace("data" + sep + "Currency", "input" + sep + "currencypicker" + sep + "Currency");
      // Copies everything up to the old length prefix, then writes the new length high byte first
      // and then the new name. For example, data becoming spreadsheet adds 7 chars, so a 40-char
      // name gets the prefix 0x00, 0x2F.
      out.append(s, last, m.start() - 2)
              .append((char) (old.length() >> 8)).append((char) (old.length() & 0xff)).append(old);
      last = m.end();
    }
    // Appends the tail after the last rewritten name and converts back to bytes with the same
    // one-to-one charset.
    return out.append(s.substring(last)).toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  @Test
  public void theNameDialogRenamesTheDocumentMakesItLastingAndSavesIt() throws Exception {
    SpreadsheetActivity screen = Screens.startSpreadsheet().get();
    String filename = screen.document.getFilename();

    shadowOf(screen).clickMenuItem(R.id.action_edit_name);
    Screens.idle();
    NameEditorDialog dialog = (NameEditorDialog) ShadowDialog.getLatestDialog();
    ViewGroup form = (ViewGroup) dialog.findViewById(R.id.name_dialog_ok_button).getParent();
    // On first open, the name field is prefilled with the document's filename.
    assertEquals(filename, ((EditText) form.getChildAt(0)).getText().toString());
    dialog.findViewById(R.id.name_dialog_ok_button).performClick();
    assertFalse(dialog.isShowing());
    // Confirming without any change leaves the document temporary.
    assertTrue(screen.document.getTempStatus());

    shadowOf(screen).clickMenuItem(R.id.action_edit_name);
    Screens.idle();
    dialog = (NameEditorDialog) ShadowDialog.getLatestDialog();
    form = (ViewGroup) dialog.findViewById(R.id.name_dialog_ok_button).getParent();
    ((EditText) form.getChildAt(0)).setText("Budget");
    ((EditText) form.getChildAt(1)).setText("March");
    dialog.findViewById(R.id.name_dialog_ok_button).performClick();
    Screens.idle();

    assertFalse(dialog.isShowing());
    assertEquals("Budget", ((Toolbar) screen.findViewById(R.id.spreadsheet_toolbar)).getSubtitle().toString());
    // Loading the file into a separate Document proves the dialog saved to disk, not just to the
    // open document, and that giving a name made the document lasting.
    Document saved = new Document();
    saved.load(filename);
    assertEquals("Budget", saved.name.get());
    assertEquals("March", saved.description.get());
    assertFalse(saved.getTempStatus());
  }

  @Test
  public void theMenuOpensANewTableAndBackReturnsToViewThenExitsOnASecondPress() {
    SpreadsheetActivity screen = Screens.startSpreadsheet().get();

    shadowOf(screen).clickMenuItem(R.id.action_create_table);
    Intent next = Screens.nextScreen(screen);
    assertEquals(SpreadsheetActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(screen.getString(R.string.new_file_mark), next.getStringExtra("SPREADSHEET_FILE_NAME"));
    // The new table opens in a fresh task that clears this one, so back from it cannot return
    // here.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

    assertEquals(InputLayout.InputMode.CALC, screen.inputLayout.getInputMode());
    // The first back only leaves CALC for VIEW and keeps the screen open.
    screen.onBackPressed();
    assertEquals(InputLayout.InputMode.VIEW, screen.inputLayout.getInputMode());
    assertFalse(screen.isFinishing());

    screen.onBackPressed();
    // The second back only shows the exit hint.
    assertEquals(screen.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
    assertFalse(screen.isFinishing());
    // Advancing the main looper 2.1 seconds lets the exit window lapse, so the next back shows the
    // hint again, and only the back right after it finishes the screen.
    ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
    screen.onBackPressed();
    assertFalse(screen.isFinishing());
    screen.onBackPressed();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void documentMonitoringReportsCreationChangeAndDeletion() throws Exception {
    File folder = Settings.getInstance().getDocksFolder();
    // mkdirs must actually create the folder, so it does not exist beforehand.
    assertTrue(folder.mkdirs());
    BlockingQueue<String> events = new LinkedBlockingQueue<>();
    DocumentMonitoring monitoring = new DocumentMonitoring(folder.getPath());
    // Events are recorded as "code name" strings on a blocking queue, because FileObserver reports
    // from its own thread.
    monitoring.setOnDocumentsChanged((event, name) -> events.add(event + " " + name));
    monitoring.startWatching();
    try {
      File doc = new File(folder, "doc");
      assertTrue(doc.createNewFile());
      // Each poll waits up to ten seconds for the background event and returns null instead of
      // hanging, which fails the comparison.
      assertEquals(FileObserver.CREATE + " doc", events.poll(10, TimeUnit.SECONDS));
      Files.write(doc.toPath(), "name@@x".getBytes(StandardCharsets.UTF_8));
      assertEquals(FileObserver.MODIFY + " doc", events.poll(10, TimeUnit.SECONDS));
      assertTrue(doc.delete());
      String event;
      // The write may still report further MODIFY events before the deletion, so those are skipped
      // until a different event arrives, which must be DELETE.
      do {
        event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
      } while (event.equals(FileObserver.MODIFY + " doc"));
      assertEquals(FileObserver.DELETE + " doc", event);
    } finally {
      // Stopped in finally so that the watch ends even when an assertion fails.
      monitoring.stopWatching();
    }
  }
}
