/*
 * Drives the spreadsheet screen under Robolectric through button presses, long presses and handle
 * drags to check formulas, cell references and text cells. longPress writes a reference to a cell
 * into the expression, marker finds the shown CellMarker for a reference, and handleOf finds that
 * marker's handle. drag moves the handle onto another cell, and settle runs the posted moves and
 * animations between steps.
 */
package world.romas.easycalc;

import android.os.Looper;
import android.os.SystemClock;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import world.romas.easycalc.data.Cell;
import world.romas.easycalc.input.ExpressionArea;
import world.romas.easycalc.input.InputLayout;
import world.romas.easycalc.spreadsheet.CellMarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 to 6: functions, references and text, driven through the mode buttons, the calculator
 * and function buttons, long presses on cells and the reference markers' handles.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingJobsTest {

  @Before
  public void setUp() {
    Screens.freshStorage();
  }

  /**
   * The qualifiers pin a 360 by 640 dp screen, so the check that the comma button fits inside the
   * window has a fixed width to test against.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void functionButtonsWriteFunctionsThatEqualsEvaluates() {
    SpreadsheetActivity screen = Screens.start();
    ExpressionArea area = screen.inputLayout.getExpressionArea();

    Screens.press(screen, "√", "1", "6", "+", "sin()", "3", "0");
    area.setSelection(area.length()); // the user taps behind the closing bracket
    Screens.press(screen, "+", "∑()", "1", ",");
    int[] comma = new int[2];
    Screens.calcButton(screen, ",").getLocationOnScreen(comma);
    // The comma button's right edge must lie within the decor view, so the function buttons do not
    // push it off screen.
    assertTrue(comma[0] + Screens.calcButton(screen, ",").getWidth() <= screen.getWindow().getDecorView().getWidth());
    Screens.press(screen, "2");
    assertEquals("√16+sin(30)+∑(1,2)", area.getExpression());
    Screens.apply(screen);
    // √16 + sin(30) + ∑(1,2) = 4 + 0.5 + 3 = 7.5, which shows that sin takes degrees.
    assertEquals("7.5", Screens.cellText(screen, "A0"));

    Screens.press(screen, "2", "×", "π");
    Screens.apply(screen);
    // The assert message prints the actual text on failure. startsWith avoids depending on how
    // many digits of 2×π are shown.
    assertTrue(Screens.cellText(screen, "A1"), Screens.cellText(screen, "A1").startsWith("6.283185307"));
  }

  @Test
  public void aLongPressWritesAColouredMarkedReferenceThatFollowsItsCell() {
    SpreadsheetActivity screen = Screens.start();
    ExpressionArea area = screen.inputLayout.getExpressionArea();
    Screens.press(screen, "2");
    Screens.apply(screen);

    Screens.press(screen, "3", "+");
    longPress(screen, "A0");
    // The long press inserts the bracketed cell name at the caret, after "3+".
    assertEquals("3+[A0]", area.getExpression());
    ForegroundColorSpan[] spans = area.getText().getSpans(0, area.length(), ForegroundColorSpan.class);
    assertEquals(1, spans.length);
    // The colour span covers "[A0]", brackets included, from offset 2 to 6, and uses the first
    // selection colour.
    assertEquals(2, area.getText().getSpanStart(spans[0]));
    assertEquals(6, area.getText().getSpanEnd(spans[0]));
    assertEquals(screen.getColor(R.color.colorSelection1), spans[0].getForegroundColor());
    assertEquals(View.VISIBLE, marker(screen, "A0").getVisibility());
    Screens.apply(screen);
    assertEquals("5", Screens.cellText(screen, "A1"));

    screen.spreadsheetLayout.getCellView("A0").performClick();
    Screens.press(screen, "clear", "7");
    Screens.apply(screen);
    // A1 is not re-entered but recomputes from A0's new value: 3+7 = 10.
    assertEquals("10", Screens.cellText(screen, "A1"));

    // A brief tap on the marker's handle leaves the references written after it followed too.
    screen.spreadsheetLayout.getCellView("A1").performClick();
    // The marker's placement is posted, so the looper must run before the handle is touched.
    settle();
    Screens.touch(handleOf(marker(screen, "A0")));
    Screens.press(screen, "+");
    longPress(screen, "B0");
    Screens.apply(screen);
    screen.spreadsheetLayout.getCellView("B0").performClick();
    Screens.press(screen, "4");
    Screens.apply(screen);
    // A1 now reads 3+[A0]+[B0] = 3+7+4 = 14, so both references update.
    assertEquals("14", Screens.cellText(screen, "A1"));
  }

  @Test
  public void draggingAReferenceHandleMakesARange() {
    SpreadsheetActivity screen = Screens.start();
    Screens.press(screen, "2");
    Screens.apply(screen);
    screen.spreadsheetLayout.getCellView("B1").performClick();
    Screens.press(screen, "5");
    Screens.apply(screen);
    screen.spreadsheetLayout.getCellView("C3").performClick();

    longPress(screen, "A0");
    settle();
    CellMarker marker = marker(screen, "A0");
    // Dragging A0's handle onto B1 widens the reference to the range A0:B1, and its sum 2+5 = 7
    // lands in C3.
    drag(handleOf(marker), screen.spreadsheetLayout.getCellView("B1"));
    assertEquals("[A0:B1]", screen.inputLayout.getExpressionArea().getExpression());
    assertEquals("A0:B1", marker.getName());
    Screens.apply(screen);
    assertEquals("7", Screens.cellText(screen, "C3"));
  }

  @Test
  public void aCycleGivesLinkError() {
    SpreadsheetActivity screen = Screens.start();
    longPress(screen, "A1");
    Screens.apply(screen);
    longPress(screen, "A0");
    Screens.press(screen, "+", "1");
    Screens.apply(screen);

    // A1 refers to A0, and A0 to A1 plus one, so both cells of the cycle show LINK_ERROR instead
    // of a number.
    assertEquals("LINK_ERROR", Screens.cellText(screen, "A0"));
    assertEquals("LINK_ERROR", Screens.cellText(screen, "A1"));
  }

  @Test
  public void typedTextMakesATextCellThatReferencesCannotUse() throws InterruptedException {
    SpreadsheetActivity screen = Screens.start();
    ExpressionArea area = screen.inputLayout.getExpressionArea();
    screen.findViewById(R.id.activate_text_button).performClick();
    assertEquals(InputLayout.InputMode.TEXT, screen.inputLayout.getInputMode());

    // The text is inserted into the editable directly, as a keyboard would, and the cell turns
    // TEXT before anything is applied.
    area.getText().insert(area.getSelectionStart(), "Total 12");
    assertEquals(Cell.Type.TEXT, screen.document.getTable().getCell("A0").getType());
    Screens.apply(screen);
    assertEquals("Total 12", Screens.cellText(screen, "A0"));
    // The mask keeps only the horizontal gravity bits, so the check is that text aligns to the
    // start.
    assertEquals(Gravity.START, screen.spreadsheetLayout.getCellView("A0").getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    // Applying moves the selection down one row, to A1.
    assertEquals("A1", screen.document.getTable().getSelectedCell().getName());

    screen.findViewById(R.id.activate_calc_button).performClick();
    // The calculator's buttons appear only after a delay, so the test waits until the "1" button
    // exists.
    Screens.idleUntil(() -> Screens.calcButton(screen, "1") != null);
    longPress(screen, "A0");
    Screens.apply(screen);
    // A reference to a text cell yields ERROR and a toast naming that cell.
    assertEquals("ERROR", Screens.cellText(screen, "A1"));
    assertEquals(screen.getString(R.string.addingmachine_message1, "A0"), ShadowToast.getTextOfLatestToast());

    // Back to VIEW before the calculator, which waits for the keyboard to go, has landed.
    screen.findViewById(R.id.activate_text_button).performClick();
    screen.findViewById(R.id.activate_calc_button).performClick();
    screen.onBackPressed();
    // Sleeping in real time as well as idling the looper lets work timed by the clock run too. The
    // empty input area then shows that no calculator was added after returning to VIEW.
    Thread.sleep(200);
    Screens.idle();
    assertEquals(0, ((ViewGroup) screen.findViewById(R.id.resizeable_input_area)).getChildCount());
  }

  static void longPress(SpreadsheetActivity screen, String cell) {
    // performLongClick returns whether a listener handled the press, so the test fails if cells
    // stop taking long presses.
    assertTrue(screen.spreadsheetLayout.getCellView(cell).performLongClick());
    Screens.idle();
  }

  /** Lets the markers' posted moves and animations finish. */
  static void settle() {
    // Advances the paused main looper by 300 ms, running every task posted within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  /** The shown marker on the grid with this name; the selection marker has none. */
  static CellMarker marker(SpreadsheetActivity screen, String name) {
    ViewGroup grid = screen.findViewById(R.id.main_table_layout);
    for (int i = 0; i < grid.getChildCount(); i++) {
      View child = grid.getChildAt(i);
      // String.valueOf on both sides treats a null name as "null" on each side without a null
      // check. Hidden markers are skipped.
      if (child instanceof CellMarker && String.valueOf(name).equals(String.valueOf(((CellMarker) child).getName()))
              && child.getVisibility() == View.VISIBLE) {
        return (CellMarker) child;
      }
    }
    throw new AssertionError("no marker " + name);
  }

  /** A marker's handle: the sibling the marker adds after itself once on the grid. */
  static CellMarker.Handle handleOf(CellMarker marker) {
    ViewGroup grid = (ViewGroup) marker.getParent();
    // Relies on the handle being the child directly after its marker in the grid.
    return (CellMarker.Handle) grid.getChildAt(grid.indexOfChild(marker) + 1);
  }

  /**
   * Presses the handle, holds it past the marker's reaction time and moves it so that its top left
   * corner, which the marker looks for a cell under, lies in the target's middle; then lets go.
   */
  static void drag(View handle, View target) {
    int[] from = new int[2];
    int[] to = new int[2];
    handle.getLocationOnScreen(from);
    target.getLocationOnScreen(to);
    // Offset from the handle's top left to the target's centre. For example, a handle at (100,200)
    // and an 80×40 target at (300,400) give dx 240 and dy 220.
    float dx = to[0] + target.getWidth() / 2f - from[0];
    float dy = to[1] + target.getHeight() / 2f - from[1];
    long down = SystemClock.uptimeMillis();
    // Event coordinates are local to the handle, so the press starts at (0,0) and the move and
    // release land at (dx,dy).
    handle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
    handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, dx, dy, 0));
    handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_UP, dx, dy, 0));
    settle();
  }

  /** The first view of this type in the tree, depth first, or null. */
  static <T extends View> T find(View view, Class<T> type) {
    // Pre-order search, so a view that matches wins over any matching descendant.
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }
}
