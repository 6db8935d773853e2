/*
 * Exercises Table's grid rules on a 26×26 table. It converts column numbers to letters and back,
 * expands ranges into cell names, and checks how copyCells and pastCells rewrite bracketed
 * references in expressions and in the recorded reference sets. The put helper stores a cell the
 * way the spreadsheet does, with an expression plus the set of names it refers to. setUp registers
 * a do-nothing observer for every name because pasted cells take their observers from the table.
 */
package world.romas.easycalc.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The table's rules: column letters, ranges, and how copy, cut and paste move references.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

  private final Table table = new Table(26, 26);

  @Before
  public void setUp() {
    // The grid gives each of its cells a view observing it; pasted cells get theirs from here.
    for (int column = 0; column < 26; column++) {
      for (int row = 0; row < 26; row++) {
        table.addObservers(Table.getLettersByNumber(column) + row, (cell, change) -> { });
      }
    }
  }

  /** Writes the expression into the cell and records its references, as the spreadsheet does. */
  private void put(String name, String expression, String... references) {
    // Reuses the cell if it exists, so put can overwrite an earlier entry.
    Cell cell = table.containsCell(name) ? table.getCell(name) : table.createCell(name);
    cell.setExpression(expression);
    table.addReferenceCellsSet(name, set(references));
  }

  private static Set<String> set(String... names) {
    return new HashSet<>(Arrays.asList(names));
  }

  @Test
  public void columnLettersBothWays() {
    // Column letters count in base 26 with no zero digit: 0 is A and 25 is Z, then 26 is AA, 701
    // is ZZ (26 + 26×26 − 1) and 702 is AAA.
    int[] numbers = {0, 25, 26, 27, 701, 702};
    String[] letters = {"A", "Z", "AA", "AB", "ZZ", "AAA"};
    for (int i = 0; i < numbers.length; i++) {
      assertEquals(letters[i], Table.getLettersByNumber(numbers[i]));
      assertEquals(numbers[i], Table.getNumberByLetters(letters[i]));
    }
  }

  @Test
  public void aRangeExpandsToEachCellInIt() {
    assertEquals(set("A1", "A2", "B1", "B2"), table.getCells("A1:B2").keySet());
    // A range running from Z to AA yields just those two cells, so ranges follow column numbers,
    // not string order.
    assertEquals(set("Z9", "AA9"), table.getCells("Z9:AA9").keySet());
    assertEquals(set("C3"), table.getCells("C3").keySet());
  }

  @Test
  public void pasteShiftsOnlyTheReferencesInsideTheCopiedBlock() {
    put("A0", "5");
    // D9 lies outside the block A0:B2 that is copied below, so its reference must not move.
    put("A1", "[A0]×[D9]", "A0", "D9");
    put("A2", "[A0]+[A1]", "A0", "A1");
    put("B0", "");
    put("B1", "");
    put("B2", "AVR([A0:A1])", "A0", "A1");
    // false means copy, not cut: the source cells keep their expressions.
    table.copyCells("A0", "B2", false);

    // Pasting at C3 shifts the block by two columns and three rows (A0→C3, A1→C4). References
    // inside the block move the same way ([A0]→[C3]), and [D9] stays put.
    table.pastCells("C3");
    assertEquals("[C3]×[D9]", table.getCell("C4").getExpression());
    assertEquals("[C3]+[C4]", table.getCell("C5").getExpression());
    assertEquals("AVR([C3:C4])", table.getCell("D5").getExpression());
    assertEquals("[A0]×[D9]", table.getCell("A1").getExpression());
    // D9 now has the pasted C4 as a parent as well as the original A1.
    assertEquals(set("A1", "C4"), table.getReferenceParentCellNameSet("D9"));
    assertEquals(set("C5", "D5"), table.getReferenceParentCellNameSet("C4"));

    // The same copy pasted again at A1 shifts by one row: A2's [A0]+[A1] lands in A3 as [A1]+[A2].
    table.pastCells("A1");
    assertEquals("[A1]+[A2]", table.getCell("A3").getExpression());
  }

  @Test
  public void cutRewritesTheReferencesFromOutsideToTheNewPlace() {
    put("A0", "7");
    put("A1", "[A0]+1", "A0");
    put("B0", "[A0]+[A1]", "A0", "A1");
    put("B1", "[Z9]", "Z9");
    // true means cut; the source range is then cleared by the caller.
    table.copyCells("A0", "A1", true);
    table.clearCells("A0:A1");

    table.pastCells("D2");
    assertEquals("7", table.getCell("D2").getExpression());
    assertEquals("[D2]+1", table.getCell("D3").getExpression());
    // B0 lies outside the cut block but used A0 and A1, so the paste rewrites its references to
    // the new place. B1 used Z9, which was not cut, so B1 is left alone.
    assertEquals("[D2]+[D3]", table.getCell("B0").getExpression());
    assertEquals(set("B0", "D3"), table.getReferenceParentCellNameSet("D2"));
    assertEquals("[Z9]", table.getCell("B1").getExpression());
    assertEquals("", table.getCell("A0").getExpression());

    table.copyCells("D2", "D3", true);
    table.clearCells("D2:D3");
    // A second cut moves D2:D3 down one row onto an overlapping place; B0 follows again.
    table.pastCells("D3");
    assertEquals("[D3]+1", table.getCell("D4").getExpression());
    assertEquals("[D3]+[D4]", table.getCell("B0").getExpression());
  }

  @Test
  public void pasteIsClippedAtTheGridsEdge() {
    put("A0", "1");
    put("B0", "2");
    put("A1", "3");
    put("B1", "4");
    table.copyCells("A0", "B1", false);

    // A 2×2 block pasted at Z24 would reach column AA and row 26. The grid ends at Z and row 25,
    // so only Z24 and Z25 are written, from A0 and A1.
    assertEquals(set("Z24", "Z25"), table.pastCells("Z24").keySet());
    assertEquals("3", table.getCell("Z25").getExpression());
    assertFalse(table.containsCell("AA24"));
    assertFalse(table.containsCell("Z26"));
  }
}
