/*
 * Checks how a Cell merges its type's default styles with custom ones. A custom style is expected
 * to override only the default of its own class, and resetStyles is expected to drop every custom
 * style so the type's defaults return. The static style helper picks one style out of getStyles by
 * class, and DocumentTest uses it too. The currency selector is rebuilt around each test because a
 * financial cell's currency suffix is expected to follow the currency last added to
 * CurrencySelector.
 */
package world.romas.easycalc.data;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import world.romas.easycalc.Screens;
import world.romas.easycalc.data.cellstyles.BackgroundColor;
import world.romas.easycalc.data.cellstyles.BoldText;
import world.romas.easycalc.data.cellstyles.CellStyle;
import world.romas.easycalc.data.cellstyles.CurrencySuffix;
import world.romas.easycalc.data.cellstyles.DecimalSize;
import world.romas.easycalc.data.cellstyles.TextColor;
import world.romas.easycalc.input.currencypicker.CurrencySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A cell's styles: one of each kind, custom ones over the type's, and reset back to the type's.
 */
@RunWith(RobolectricTestRunner.class)
public class CellStylesTest {

  /**
   * Runs both before and after each test, so currency choices made here do not reach other tests.
   */
  @Before
  @After
  public void forgetSelector() throws ReflectiveOperationException {
    Screens.freshCurrencySelector();
  }

  /**
   * Returns the first style in getStyles that is an instance of kind, or null when there is none;
   * a caller that dereferences the result then fails with a NullPointerException rather than a
   * failed assertion.
   */
  static <T extends CellStyle> T style(Cell cell, Class<T> kind) {
    for (CellStyle style : cell.getStyles()) {
      if (kind.isInstance(style)) return kind.cast(style);
    }
    return null;
  }

  @Test
  public void aCustomStyleReplacesOnlyItsOwnKind() {
    Cell cell = new Cell("A0");
    cell.addCustomStyles(new TextColor(Color.RED), new BoldText(true));
    // A second TextColor is added, and the test expects it to replace the red one rather than sit
    // beside it, which keeps the custom count at two.
    cell.addCustomStyles(new TextColor(Color.BLUE));

    assertEquals(2, cell.getCustomStyles().size());
    // Nine styles in all: each custom style stands in for a default of its kind, so adding custom
    // styles does not grow this count.
    assertEquals(9, cell.getStyles().size());
    assertEquals(Color.BLUE, style(cell, TextColor.class).getColor());
    assertTrue(style(cell, BoldText.class).isBold());
    // BackgroundColor was never customised, so the type's default of white still shows.
    assertEquals(Color.WHITE, style(cell, BackgroundColor.class).getColor());
  }

  @Test
  public void resetBringsBackTheFinancialTypesStyles() {
    CurrencySelector selector = CurrencySelector.getInstance();
    // EUR becomes the last selected currency before the cell turns financial; the check after the
    // reset expects the type's CurrencySuffix to carry EUR.
    selector.addSelectedCurrency(selector.getCurrencyByCode("EUR"));
    Cell cell = new Cell("A0");
    cell.setType(Cell.Type.FINANCIAL);
    cell.addCustomStyles(new DecimalSize(4), new CurrencySuffix(CurrencySuffix.DISABLED));
    assertEquals(4, style(cell, DecimalSize.class).getSize());

    cell.resetStyles();
    assertTrue(cell.getCustomStyles().isEmpty());
    // After the reset the financial type's own decimal size of 2 returns in place of the custom 4.
    assertEquals(2, style(cell, DecimalSize.class).getSize());
    assertEquals("EUR", style(cell, CurrencySuffix.class).getCurrency().getCode());
  }
}
