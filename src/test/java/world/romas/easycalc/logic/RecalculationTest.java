/*
 * Runs AddingMachine over a Table. The enter helper stores an expression, records the referenced
 * names with ranges already expanded, and calculates the cell through a new machine, as pressing
 * "=" does. The tests check that a change re-evaluates dependents in order, that cycles are
 * marked, that references to text or error cells fail with a toast naming the cell, and that
 * ranges feed sums and list functions.
 */
package world.romas.easycalc.logic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashSet;

import world.romas.easycalc.App;
import world.romas.easycalc.R;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.Table;

import static org.junit.Assert.assertEquals;

/**
 * Recalculation over a table whose references are recorded as the spreadsheet records them: one
 * set of cell names per referring cell, ranges expanded.
 */
@RunWith(RobolectricTestRunner.class)
public class RecalculationTest {

  private final Table table = new Table(26, 26);

  /** Enters the expression into the cell and calculates it, as "=" does. */
  private void enter(String name, String expression, String... references) {
    Cell cell = table.containsCell(name) ? table.getCell(name) : table.createCell(name);
    cell.setExpression(expression);
    table.addReferenceCellsSet(name, new HashSet<>(Arrays.asList(references)));
    // A new machine is built on each call, so everything carried between entries lives in the
    // table.
    new AddingMachine(table, 11, RoundingMode.HALF_UP).calculate(cell);
  }

  private String result(String name) {
    return table.getCell(name).getResult();
  }

  @Test
  public void aChangeReachesEachDependentAfterTheCellsItUses() {
    enter("A0", "1");
    enter("B0", "[A0]+1", "A0");
    enter("C0", "[B0]×2", "B0");
    enter("A1", "1");
    enter("B1", "[A1]+1", "A1");
    enter("C1", "[A1]+[B1]", "A1", "B1");
    // D1 uses B1 both directly and through C1; the 32 below (11 + 21) needs C1 recomputed from the
    // new B1 before D1.
    enter("D1", "[B1]+[C1]", "B1", "C1");

    enter("A0", "5");
    assertEquals("6", result("B0"));
    assertEquals("12", result("C0"));
    enter("A1", "10");
    assertEquals("11", result("B1"));
    assertEquals("21", result("C1"));
    assertEquals("32", result("D1"));
    // Recalculation updates the cell's displayed text as well as its result.
    assertEquals("32", table.getCell("D1").getText());
  }

  @Test
  public void aCycleMarksEachCellOnItWithLinkError() {
    enter("A0", "1");
    enter("B0", "[A0]+1", "A0");
    // A0 now refers to B0, which refers to A0. This closes a cycle, and both cells are marked.
    enter("A0", "[B0]+1", "B0");
    assertEquals("LINK_ERROR", result("A0"));
    assertEquals("LINK_ERROR", result("B0"));
    assertEquals("LINK_ERROR", table.getCell("B0").getText());

    // A cell that refers to itself is a cycle of one.
    enter("C0", "[C0]+1", "C0");
    assertEquals("LINK_ERROR", result("C0"));
  }

  @Test
  public void aReferenceToTextOrToAnErrorIsAnError() {
    // A0 is made a TEXT cell before its text is entered, so "apples" is not calculated.
    table.createCell("A0").setType(Cell.Type.TEXT);
    enter("A0", "apples");
    enter("B0", "[A0]+1", "A0");
    assertEquals("ERROR", result("B0"));
    // Message 1 names the text cell B0 referred to. C0 below gets message 2, naming B0, whose own
    // result is an error.
    assertEquals(App.getAppResources().getString(R.string.addingmachine_message1, "A0"),
            ShadowToast.getTextOfLatestToast());

    enter("C0", "[B0]×2", "B0");
    assertEquals("ERROR", result("C0"));
    assertEquals(App.getAppResources().getString(R.string.addingmachine_message2, "B0"),
            ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aRangeSumsItsCellsAndFeedsListFunctions() {
    enter("A0", "1");
    enter("A1", "2");
    enter("A2", "");
    // The reference set lists every cell of the range. [A0:A2]+1 sums the range: 1 + 2 + (empty
    // A2) + 1 = 4.
    enter("B0", "[A0:A2]+1", "A0", "A1", "A2");
    enter("B1", "AVR([A0:A2])", "A0", "A1", "A2");
    assertEquals("4", result("B0"));
    // AVR over 1, 2 and an empty A2 gives 1.5, so the empty cell is skipped rather than counted as
    // zero.
    assertEquals("1.5", result("B1"));

    // With A2 set to 6 the dependents follow: 1+2+6+1 = 10 and AVR = 3.
    enter("A2", "6");
    assertEquals("10", result("B0"));
    assertEquals("3", result("B1"));
  }
}
