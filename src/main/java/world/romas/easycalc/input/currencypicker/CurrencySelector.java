/*
 * Keeps one shared, lazily created list of currencies loaded from a semicolon-separated asset
 * file, plus the codes the user picked, most recent first. Picked codes are saved as a
 * comma-joined setting and read back at load time. The picked currencies are kept at the front of
 * the list in pick order, so the picker shows them first. The list is handed out by reference, so
 * reordering it here changes what an adapter built on it sees. The class also decides, from the
 * device locale's currency format, whether the symbol goes left or right of the number.
 */
package world.romas.easycalc.input.currencypicker;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import world.romas.easycalc.App;
import world.romas.easycalc.Settings;
import world.romas.easycalc.data.Currency;

public class CurrencySelector {
    private static final String TAG = "CurrencySelector";

    private static CurrencySelector instance;

    private List<Currency> currencyList = new ArrayList<>();

    private List<String> selectedCurrenciesCode = new ArrayList<>();

    private SuffixPosition suffixPosition;

    private CurrencySelector() {
        // If the asset cannot be read, the exception is only printed and the list stays empty.
        try {
            currencyList = loadCurrencies();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CurrencySelector getInstance() {
        if (instance == null) {
            instance = new CurrencySelector();
        }
        return instance;
    }

    public void addSelectedCurrency(Currency currency) {
        // Removing the code first keeps codes unique: picking USD when the codes are [EUR, USD]
        // gives [USD, EUR] rather than a duplicate.
        selectedCurrenciesCode.remove(currency.getCode());
        selectedCurrenciesCode.add(0, currency.getCode());

        upSelected(currencyList);

        saveSelectedCurrencies();
    }

    private void saveSelectedCurrencies() {
        StringBuilder stringBuilder = new StringBuilder();

        for (String code : selectedCurrenciesCode) {
            stringBuilder.append(code).append(",");
        }

        // Codes are written with a trailing comma, as in "USD,EUR,". On load, split drops the
        // trailing empty entry.
        Settings.getInstance().setParameter(App.getContext(), "selected_currency_codes", stringBuilder.toString());

    }

    public Currency getLastSelected() {
        return getCurrencyByCode(selectedCurrenciesCode.get(0));
    }

    private List<Currency> loadCurrencies() throws IOException {
        suffixPosition = getCurrencySuffixPosition();

        List<Currency> currencyList = new ArrayList<>();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(App.getContext().getAssets().open("currencieslist.csv"))
        );

        // The first line is the header
        String line = reader.readLine();
        while ((line = reader.readLine()) != null) {
            String[] row = line.split(";");

            if (row.length == 3) {
                // The second field holds hex code points separated by commas, and each becomes its
                // own character, so a symbol made of several code points is rebuilt in full. Rows
                // without exactly three fields are skipped.
                String[] emoj = row[1].split(",");

                StringBuilder stringBuilder = new StringBuilder();

                for (String emojStr : emoj) {
                    stringBuilder.append(Character.toChars(Integer.parseInt(emojStr, 16)));
                }

                currencyList.add(new Currency(row[0], stringBuilder.toString(), row[2]));
            }
        }
        reader.close();

        // With nothing saved yet, USD is the only selected code.
        String s = Settings.getInstance().getParameter(App.getContext(), "selected_currency_codes", "USD");
        selectedCurrenciesCode.addAll(Arrays.asList(s.split(",")));

        upSelected(currencyList);

        return currencyList;
    }

    // Moves the selected currencies to the top of the list, in selection order
    private void upSelected(List<Currency> currencyList) {
        int selSize = selectedCurrenciesCode.size();
        // Example: with the list [A, B, C, USD] and selected codes [USD, B], step 0 moves USD to
        // index 0 and step 1 moves B to index 1, giving [USD, B, A, C].
        for (int i = 0; i < selSize; i++) {
            String selected = selectedCurrenciesCode.get(i);
            // indexOf compares a probe that carries only the code. A code not in the list gives
            // index -1, and get then throws.
            Currency c = currencyList.get(currencyList.indexOf(new Currency(selected, null, null)));
            currencyList.remove(c);
            currencyList.add(i, c);
        }
    }

    public Currency getCurrencyByCode(String code) {
        int index = currencyList.indexOf(new Currency(code, null, null));
        return currencyList.get(index);
    }

    public List<Currency> getCurrencyList() {
        return currencyList;
    }

    public enum SuffixPosition {
        RIGHT, LEFT;
    }

    public SuffixPosition getCurrencySuffixPosition() {
        if (suffixPosition == null) {
            // From Android N the first entry of the locale list is used; earlier versions read the
            // single configured locale.
            java.util.Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? App.getContext().getResources().getConfiguration().getLocales().get(0) : App.getContext().getResources().getConfiguration().locale;
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            String f = format.format(1.0);

            Log.d(TAG, f);

            // A result that starts with the digit, such as "1,00 €", means the symbol is on the
            // right, while "$1.00" gives LEFT. The answer is cached after the first call.
            if (f.indexOf("1") == 0) {
                suffixPosition = SuffixPosition.RIGHT;
            } else {
                suffixPosition = SuffixPosition.LEFT;
            }
        }
        return suffixPosition;
    }

    /**
     * Standalone JVM entry point that prints, for every available locale, its currency and how 1.0
     * is formatted, the same output getCurrencySuffixPosition checks for one locale.
     */
    public static void main(String[] args) {
        java.util.Locale locales[] = java.util.Locale.getAvailableLocales();
        for (java.util.Locale locale : locales) {
            NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
            System.out.println(nf.getCurrency() + ": " + nf.format(1.0));
        }
    }

}
