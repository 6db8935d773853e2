/*
 * Tests for the style panel and for range editing, each on a fresh document opened through
 * Screens. The style tests put a number in A0, open the panel and check how its CellView renders
 * alignment, text flags, colours, cell type, currency symbol and decimal count. The range tests
 * build cells that reference A0, then drag the selection marker's handle to select a range. They
 * run copy, cut, paste and clear from the handle's popup menu and check the rewritten references.
 * The private helpers combine Screens with the touch, drag and find helpers of EditingJobsTest.
 * They idle the main looper after each action so posted UI work finishes before anything is
 * asserted.
 */
package world.romas.easycalc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import world.romas.easycalc.data.Cell;
import world.romas.easycalc.input.InputLayout;
import world.romas.easycalc.input.currencypicker.CurrencySelector;
import world.romas.easycalc.spreadsheet.CellMarker;
import world.romas.easycalc.spreadsheet.CellView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 and 8: the style panel and what the grid shows of it, and ranges selected with the
 * selection handle and cleared, copied, cut and pasted through its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleAndRangeJobsTest {

  @Before
  public void setUp() {
    Screens.freshStorage();
  }

  @Test
  public void theStylePanelAlignsMarksAndColoursTheCellAndResetUndoesIt() {
    SpreadsheetActivity screen = styledCell("1", "2");
    CellView cell = screen.spreadsheetLayout.getCellView("A0");

    // click idles after each button, so the cell already reflects the change when it is asserted.
    click(screen, R.id.text_center_button);
    assertEquals(Gravity.CENTER, cell.getGravity());
    click(screen, R.id.set_bold_text_button);
    // Bold is drawn through FAKE_BOLD_TEXT_FLAG in the paint flags, not the typeface; the button's
    // tag records whether it is on.
    assertTrue((cell.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);
    assertEquals("set_bold_text_button_on", screen.findViewById(R.id.set_bold_text_button).getTag());
    click(screen, R.id.set_bold_text_button);
    assertEquals(0, cell.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG);
    assertEquals("set_bold_text_button_off", screen.findViewById(R.id.set_bold_text_button).getTag());
    click(screen, R.id.set_italic_text_button);
    assertEquals(Typeface.ITALIC, cell.getTypeface().getStyle());
    click(screen, R.id.set_underlined_text_button);
    click(screen, R.id.strikethrough_text_button);
    // Underline and strikethrough are both set now, so the mask must match both bits.
    int lines = Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
    assertEquals(lines, cell.getPaintFlags() & lines);

    click(screen, R.id.select_textcolor_button);
    // Swatches 4 and 8 are picked for text and background; the inequality below makes sure the two
    // checks can tell the colours apart.
    int textColor = pickSwatch(4);
    assertEquals(textColor, cell.getCurrentTextColor());
    click(screen, R.id.select_background_button);
    int background = pickSwatch(8);
    assertEquals(background, cell.getBackgroundTintList().getDefaultColor());
    assertTrue(textColor != background);

    click(screen, R.id.rest_style_button);
    // Only the horizontal part of the gravity is compared, since the reset may also set a vertical
    // part.
    assertEquals(Gravity.END, cell.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    assertEquals(0, cell.getPaintFlags() & (lines | Paint.FAKE_BOLD_TEXT_FLAG));
    // After a reset the typeface may be null, so null counts as not italic.
    assertFalse(cell.getTypeface() != null && cell.getTypeface().getStyle() == Typeface.ITALIC);
    assertEquals(Color.BLACK, cell.getCurrentTextColor());
    assertEquals(Color.WHITE, cell.getBackgroundTintList().getDefaultColor());
    assertEquals("12", cell.getText().toString());
  }

  @Test
  public void typeCurrencyAndDecimalsChangeWhatTheCellShows() {
    // A0 holds 12.345; the cell type chosen next shows it as 12.35, with two decimals.
    SpreadsheetActivity screen = styledCell("1", "2", ".", "3", "4", "5");
    click(screen, R.id.select_style_button);
    PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
    MenuItem financial = item(types, R.string.cell_type_financial);
    // The menu item is clicked through the listener the shadow exposes, as a user's tap on it
    // would be.
    shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(financial);
    assertEquals(Cell.Type.FINANCIAL, screen.document.getTable().getCell("A0").getType());
    assertEquals(financial.getTitle().toString(), ((Button) screen.findViewById(R.id.select_style_button)).getText().toString());
    String last = CurrencySelector.getInstance().getLastSelected().getSymbol();
    assertEquals(last + "12.35", Screens.cellText(screen, "A0"));

    click(screen, R.id.select_currency_button);
    Dialog picker = ShadowDialog.getLatestDialog();
    ((EditText) picker.findViewById(R.id.currency_search)).setText("euro");
    ListView list = picker.findViewById(R.id.currency_list);
    // The list filters "euro" asynchronously, so the test waits until one entry remains before
    // clicking it.
    Screens.idleUntil(() -> list.getAdapter().getCount() == 1);
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertEquals("€12.35", Screens.cellText(screen, "A0"));
    assertEquals("€", ((Button) screen.findViewById(R.id.select_currency_button)).getText().toString());
    assertFalse(picker.isShowing());

    // Unchecking drops the symbol from the cell; checking again brings back the chosen currency.
    click(screen, R.id.current_currency_checkbox);
    assertEquals("12.35", Screens.cellText(screen, "A0"));
    click(screen, R.id.current_currency_checkbox);
    assertTrue(((CheckBox) screen.findViewById(R.id.current_currency_checkbox)).isChecked());
    assertEquals("€12.35", Screens.cellText(screen, "A0"));

    click(screen, R.id.decimal_increase_button);
    assertEquals("€12.345", Screens.cellText(screen, "A0"));
    // Worked example: the increase made 3 decimals; four decreases go 3→2→1→0, and the fourth
    // stays at 0, so the count never goes below zero.
    for (int i = 0; i < 4; i++) click(screen, R.id.decimal_decrease_button);
    assertEquals("€12", Screens.cellText(screen, "A0"));
    assertEquals("0", ((TextView) screen.findViewById(R.id.decimal_size_text)).getText().toString());
    for (int i = 0; i < 11; i++) click(screen, R.id.decimal_increase_button);
    // Eleven increases from 0 stop at 10 decimals, as the ten digits after the point show.
    assertEquals("€12.3450000000", Screens.cellText(screen, "A0"));
    click(screen, R.id.decimal_size_checkbox);
    assertEquals("€12.345", Screens.cellText(screen, "A0"));
    // With the checkbox on, the count reads "N" and the value shows only the decimals it needs.
    assertEquals("N", ((TextView) screen.findViewById(R.id.decimal_size_text)).getText().toString());
  }

  @Test
  public void aDraggedRangeIsCopiedAndPastedWithItsInnerReferencesShifted() {
    SpreadsheetActivity screen = blockWithReferences();
    selectRange(screen, "A0", "B0");
    assertEquals(InputLayout.InputMode.STYLE, screen.inputLayout.getInputMode());
    // Selecting a range switches the input to STYLE and hides the calculator button.
    assertEquals(View.GONE, screen.findViewById(R.id.activate_calc_button).getVisibility());
    assertEquals(3, tapSelectionHandle(screen).getMenu().size());
    menuAction(screen, R.string.context_menu_copy);

    select(screen, "A2");
    menuAction(screen, R.string.context_menu_past);
    // B0's [A0]+1 pasted two rows down becomes [A2]+1, because A0 moved with it to A2; B2 then
    // reads 1+1 = 2.
    assertEquals("[A2]+1", screen.document.getTable().getCell("B2").getExpression());
    assertEquals("2", Screens.cellText(screen, "B2"));
    // Copy leaves references from outside the range alone: C0 still points at A0.
    assertEquals("[A0]×10", screen.document.getTable().getCell("C0").getExpression());

    selectRange(screen, "A2", "B2");
    menuAction(screen, R.string.context_menu_clear);
    assertEquals("", Screens.cellText(screen, "A2"));
    assertEquals("", screen.document.getTable().getCell("B2").getExpression());
  }

  @Test
  public void cutAlsoRewritesReferencesFromOutside() {
    SpreadsheetActivity screen = blockWithReferences();
    selectRange(screen, "A0", "B0");
    menuAction(screen, R.string.context_menu_cut);
    assertEquals("", Screens.cellText(screen, "A0"));
    // After the cut, A0 is empty and C0, which is [A0]×10, shows 0.
    assertEquals("0", Screens.cellText(screen, "C0"));

    select(screen, "A4");
    menuAction(screen, R.string.context_menu_past);
    assertEquals("[A4]+1", screen.document.getTable().getCell("B4").getExpression());
    // Unlike copy, a cut and paste also rewrites C0, which lies outside the range, to follow A0 to
    // A4, so it shows 1×10 = 10 again.
    assertEquals("[A4]×10", screen.document.getTable().getCell("C0").getExpression());
    assertEquals("10", Screens.cellText(screen, "C0"));
  }

  /** A0 holds the given digits, selected, with the style panel shown. */
  private static SpreadsheetActivity styledCell(String... digits) {
    SpreadsheetActivity screen = Screens.start();
    Screens.press(screen, digits);
    Screens.apply(screen);
    // Applying selected the cell below, so A0 is selected again before the style panel opens.
    screen.spreadsheetLayout.getCellView("A0").performClick();
    screen.findViewById(R.id.activate_style_button).performClick();
    // The switch to the style panel lands from another thread, so the test waits until its reset
    // button is shown.
    Screens.idleUntil(() -> screen.findViewById(R.id.rest_style_button) != null
            && screen.findViewById(R.id.rest_style_button).isShown());
    return screen;
  }

  private static void click(SpreadsheetActivity screen, int id) {
    screen.findViewById(id).performClick();
    Screens.idle();
  }

  /** Taps the colour picker's swatch at this index and presses select; returns its colour. */
  private static int pickSwatch(int index) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The swatches are the children of the picker view's first child, found inside the dialog's
    // decor view.
    ColorPickerView picker = EditingJobsTest.find(dialog.getWindow().getDecorView(), ColorPickerView.class);
    View swatch = ((ViewGroup) picker.getChildAt(0)).getChildAt(index);
    swatch.performClick();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screens.idle();
    // The colour is read from the swatch itself, so the test compares the cell with what was
    // tapped.
    return ((ColorDrawable) swatch.getBackground()).getColor();
  }

  /** A0 = 1, B0 = [A0]+1 and C0 = [A0]×10, written with long presses and the calculator. */
  private static SpreadsheetActivity blockWithReferences() {
    SpreadsheetActivity screen = Screens.start();
    Screens.press(screen, "1");
    Screens.apply(screen);
    select(screen, "B0");
    // A long press on A0 inserts its reference, giving B0 the expression [A0]+1; worked: 1+1 = 2,
    // and C0 gets 1×10 = 10.
    EditingJobsTest.longPress(screen, "A0");
    Screens.press(screen, "+", "1");
    Screens.apply(screen);
    select(screen, "C0");
    EditingJobsTest.longPress(screen, "A0");
    Screens.press(screen, "×", "1", "0");
    Screens.apply(screen);
    assertEquals("2", Screens.cellText(screen, "B0"));
    assertEquals("10", Screens.cellText(screen, "C0"));
    return screen;
  }

  private static void select(SpreadsheetActivity screen, String cell) {
    screen.spreadsheetLayout.getCellView(cell).performClick();
    EditingJobsTest.settle();
  }

  /** Selects start, then drags the selection handle onto end. */
  private static void selectRange(SpreadsheetActivity screen, String start, String end) {
    select(screen, start);
    // The handle is dragged onto the end cell's view, so the range spans from start to end.
    EditingJobsTest.drag(selectionHandle(screen), screen.spreadsheetLayout.getCellView(end));
  }

  /** The selection marker's handle: that marker is the grid's first, the reference ones follow. */
  private static CellMarker.Handle selectionHandle(SpreadsheetActivity screen) {
    return EditingJobsTest.handleOf(EditingJobsTest.find(screen.findViewById(R.id.main_table_layout), CellMarker.class));
  }

  private static PopupMenu tapSelectionHandle(SpreadsheetActivity screen) {
    Screens.touch(selectionHandle(screen));
    // Touching the handle opens its popup menu, which the shadow reports as the latest one.
    return ShadowPopupMenu.getLatestPopupMenu();
  }

  /** Taps the selection handle and chooses the menu item with this title. */
  private static void menuAction(SpreadsheetActivity screen, int title) {
    PopupMenu popup = tapSelectionHandle(screen);
    // performIdentifierAction returns true only if the item was handled, so an item that did
    // nothing fails the test.
    assertTrue(popup.getMenu().performIdentifierAction(item(popup, title).getItemId(), 0));
    Screens.idle();
  }

  private static MenuItem item(PopupMenu popup, int title) {
    // Items are matched by the title text from the app's resources; a missing one raises an
    // AssertionError that names it.
    String text = App.getContext().getString(title);
    for (int i = 0; i < popup.getMenu().size(); i++) {
      if (popup.getMenu().getItem(i).getTitle().toString().equals(text)) return popup.getMenu().getItem(i);
    }
    throw new AssertionError("no menu item " + text);
  }
}
