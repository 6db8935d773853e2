/*
 * Checks CurrencySelector's most-recent-first ordering. USD starts as the last selected currency.
 * Each addSelectedCurrency is expected to move that currency to the front without duplicating it,
 * and a selector rebuilt through Screens.freshCurrencySelector reads back the same choice and
 * order. Rebuilding before and after the test keeps this state apart from other tests.
 */
package world.romas.easycalc.input.currencypicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import world.romas.easycalc.Screens;
import world.romas.easycalc.data.Currency;

import static org.junit.Assert.assertEquals;

/**
 * The currency list: the last chosen comes first, and the choice outlives the selector.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencySelectorTest {

  @Before
  @After
  public void forgetSelector() throws ReflectiveOperationException {
    Screens.freshCurrencySelector();
  }

  private static String firstCodes(List<Currency> currencies) {
    // Joins the first three codes, so the list must hold at least three currencies.
    return currencies.get(0).getCode() + "," + currencies.get(1).getCode() + "," + currencies.get(2).getCode();
  }

  @Test
  public void theLastChosenComesFirstAndIsRemembered() throws ReflectiveOperationException {
    CurrencySelector selector = CurrencySelector.getInstance();
    assertEquals("USD", selector.getLastSelected().getCode());
    int size = selector.getCurrencyList().size();

    selector.addSelectedCurrency(selector.getCurrencyByCode("EUR"));
    selector.addSelectedCurrency(selector.getCurrencyByCode("GBP"));
    // EUR chosen again moves back to the front; the size check below shows no second EUR entry was
    // added.
    selector.addSelectedCurrency(selector.getCurrencyByCode("EUR"));
    assertEquals("EUR,GBP,USD", firstCodes(selector.getCurrencyList()));
    assertEquals(size, selector.getCurrencyList().size());

    Screens.freshCurrencySelector();
    CurrencySelector next = CurrencySelector.getInstance();
    assertEquals("EUR", next.getLastSelected().getCode());
    assertEquals("EUR,GBP,USD", firstCodes(next.getCurrencyList()));
  }
}
