package world.romas.easycalc.spreadsheet.cellfilters;

import world.romas.easycalc.data.Currency;
import world.romas.easycalc.input.currencypicker.CurrencySelector;

/**
 * Puts the currency's symbol on the side the locale writes it: after the text, with a space,
 * where CurrencySelector reports RIGHT, and straight before it where LEFT. An empty text stays
 * empty. Runs after {@link DecimalSizer}.
 */
public class CurrencySuffixSetter implements CellFilter {
    private static final int ORDER = 2;
    private final Currency currency;

    public CurrencySuffixSetter(Currency currency) {
        this.currency = currency;
    }

    @Override
    public String filter(String s) {
        if (s.isEmpty()) {
            return s;
        }
        if (CurrencySelector.getInstance().getCurrencySuffixPosition() == CurrencySelector.SuffixPosition.RIGHT) {
            return s + " " + currency.getSymbol();
        }
        return currency.getSymbol() + s;
    }

    @Override
    public Integer getOrder() {
        return ORDER;
    }
}
