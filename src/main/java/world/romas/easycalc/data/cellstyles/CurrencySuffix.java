/*
 * Adds a currency suffix filter to a cell when a currency is held, and removes it when the
 * currency is null, which marks the disabled state.
 */
package world.romas.easycalc.data.cellstyles;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;

import world.romas.easycalc.data.Currency;
import world.romas.easycalc.spreadsheet.CellView;
import world.romas.easycalc.spreadsheet.cellfilters.CurrencySuffixSetter;

public class CurrencySuffix extends CellStyle {
    /**
     * Null marks the disabled state, and styleThis compares against it with ==.
     */
    public static final transient Currency DISABLED = null;
    private static final long serialVersionUID = 1000;
    private Currency currency;

    public CurrencySuffix(Currency suffix) {
        this.currency = suffix;
    }

    /**
     * Deserialization reads the currency as one object. If the stored object is not a Currency,
     * the style falls back to disabled instead of failing.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        try {
            currency = (Currency) stream.readObject();
        } catch (ClassCastException e) {
            currency = DISABLED;
        }
    }

    @Override
    public void styleThis(@NonNull CellView cell) {
        if (currency == DISABLED) {
            // The held currency is null here, so removeFilter is handed a new setter built from a
            // placeholder currency.
            cell.removeFilter(new CurrencySuffixSetter(new Currency("DISABLED", null, null)));
        } else {
            cell.addFilter(new CurrencySuffixSetter(currency));
        }
    }

    public Currency getCurrency() {
        return currency;
    }
}
