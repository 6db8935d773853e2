/*
 * Checks how a CellView displays a financial cell once EUR is the last selected currency. The
 * number is rounded to the type's decimals first, then the symbol is placed where the locale
 * writes it. The view observes the cell, so each setText in the shown helper is reflected in the
 * view's text.
 */
package world.romas.easycalc.spreadsheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import world.romas.easycalc.Screens;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.cellstyles.DecimalSize;
import world.romas.easycalc.input.currencypicker.CurrencySelector;

import static org.junit.Assert.assertEquals;

/**
 * A financial cell's view: its decimals are fixed first, then the currency symbol goes on the side
 * the locale writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CellViewTest {

  private final Cell cell = new Cell("A0");
  private CellView view;

  @Before
  public void setUp() throws ReflectiveOperationException {
    Screens.freshCurrencySelector();
    CurrencySelector selector = CurrencySelector.getInstance();
    // EUR is chosen before the cell becomes financial below, so its currency suffix shows €.
    selector.addSelectedCurrency(selector.getCurrencyByCode("EUR"));
    view = new CellView(RuntimeEnvironment.getApplication(), "A0");
    cell.addObserver(view);
    cell.setType(Cell.Type.FINANCIAL);
  }

  @After
  public void forgetSelector() throws ReflectiveOperationException {
    Screens.freshCurrencySelector();
  }

  private String shown(String text) {
    cell.setText(text);
    return view.getText().toString();
  }

  @Test
  public void inEnglishTheSymbolGoesBeforeTheRoundedNumber() {
    // Two decimals, with the half rounding up (12.345 → 12.35) and 7 padded to 7.00. Empty text
    // shows no symbol at all.
    assertEquals("€12.35", shown("12.345"));
    assertEquals("€7.00", shown("7"));
    assertEquals("", shown(""));
    // With decimals disabled, the number keeps every digit it was given and only gains the symbol.
    cell.addCustomStyles(new DecimalSize(DecimalSize.DISABLED));
    assertEquals("€12.345", shown("12.345"));
  }

  @Test
  @Config(qualifiers = "fr-rFR")
  public void inFrenchTheSymbolFollowsTheRoundedNumber() {
    assertEquals("12.35 €", shown("12.345"));
  }
}
