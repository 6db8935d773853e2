/*
 * Round-trips one document through save and load and compares it field by field. The saved
 * document has a name, a description and a cleared temp flag. Its table holds a plain cell and a
 * financial cell with a formula, a result, a custom text colour and a recorded reference. The
 * loaded copy is a fresh Document read back by the saved filename. Storage is reset and the docks
 * folder is created before anything is saved.
 */
package world.romas.easycalc.data;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import world.romas.easycalc.Screens;
import world.romas.easycalc.Settings;
import world.romas.easycalc.data.cellstyles.CurrencySuffix;
import world.romas.easycalc.data.cellstyles.TextColor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A document saved to the docks folder and loaded back is the same document.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

  @Test
  public void saveAndLoadKeepTheWholeDocument() throws Exception {
    Screens.freshStorage();
    // The docks folder is made here, ahead of save, which writes into it.
    Settings.getInstance().getDocksFolder().mkdirs();
    Document saved = new Document();
    saved.create();
    saved.name.set("Budget");
    saved.description.set("May and June");
    saved.setTempStatus(false);
    Table table = saved.getTable();
    table.createCell("A0").setExpression("4");
    Cell cell = table.createCell("B0");
    cell.setType(Cell.Type.FINANCIAL);
    cell.setExpression("[A0]×2");
    cell.setResult("8");
    cell.addCustomStyles(new TextColor(Color.RED));
    // B0 is recorded as using A0; after the load this is expected in the reverse direction, with
    // A0's parent set being {B0}.
    table.addReferenceCellsSet("B0", Collections.singleton("A0"));
    saved.save();

    Document loaded = new Document();
    loaded.load(saved.getFilename());
    assertEquals("Budget", loaded.name.get());
    assertEquals("May and June", loaded.description.get());
    assertFalse(loaded.getTempStatus());
    Cell back = loaded.getTable().getCell("B0");
    assertEquals("[A0]×2", back.getExpression());
    assertEquals("8", back.getResult());
    assertEquals(Cell.Type.FINANCIAL, back.getType());
    // The currency is compared with the saved cell's own currency rather than a fixed code, so
    // whatever default the selector gives a financial cell must survive the round trip.
    assertEquals(CellStylesTest.style(cell, CurrencySuffix.class).getCurrency(),
            CellStylesTest.style(back, CurrencySuffix.class).getCurrency());
    assertEquals(Color.RED, CellStylesTest.style(back, TextColor.class).getColor());
    // The single custom TextColor replaced its default rather than adding a tenth style.
    assertEquals(9, back.getStyles().size());
    assertEquals("4", loaded.getTable().getCell("A0").getExpression());
    assertEquals(Collections.singleton("B0"), loaded.getTable().getReferenceParentCellNameSet("A0"));
    // The loaded table is expected to have 26 columns.
    assertEquals(26, loaded.getTable().getColumns());
  }
}
