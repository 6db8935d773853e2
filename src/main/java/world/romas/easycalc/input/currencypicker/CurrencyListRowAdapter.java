/*
 * Feeds the currency picker list from the currency list held by CurrencySelector, showing each
 * currency's symbol and name and tagging each row view with its code so a click handler can look
 * the currency up. A search filter keeps the currencies whose name or code contains the typed
 * text, ignoring case. It builds the matching list off the UI thread, swaps it in and tells the
 * list to redraw.
 */
package world.romas.easycalc.input.currencypicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Currency;

public class CurrencyListRowAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "CurrencyListRowAdapter";

    /**
     * This is the same list object the selector returns and is not copied here. Filtering always
     * starts from it, so clearing the search restores every currency, and reordering done by the
     * selector shows up here.
     */
    private List<Currency> currencyRows;
    /**
     * This is what the list shows, and getCount, getItem and getView all index into it, so
     * positions refer to the filtered order.
     */
    private List<Currency> filteredRows;
    private Filter filter;
    private final Context context;

    public CurrencyListRowAdapter(Context context) {
        this.context = context;
        currencyRows = CurrencySelector.getInstance().getCurrencyList();
        filteredRows = currencyRows;
    }

    @Override
    public int getCount() {
        return filteredRows.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so the same currency gets a different id once
        // the search text changes.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.currency_picker_row, null, true);
        TextView symbolText = rowView.findViewById(R.id.currency_symbol);
        TextView desctext = rowView.findViewById(R.id.currency_description);

        symbolText.setText(filteredRows.get(position).getSymbol());
        desctext.setText(filteredRows.get(position).getName());

        // The dialog's click handler reads this tag back as the currency code, so it must stay the
        // code string.
        rowView.setTag(filteredRows.get(position).getCode());

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // One filter for every keystroke, so each search cancels the one still waiting.
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty search text is contained in every string, so it matches all currencies.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final int count = currencyRows.size();
                final ArrayList<Currency> newList = new ArrayList<>(count);

                Currency currency;

                for (int i = 0; i < count; i++) {
                    currency = currencyRows.get(i);

                    if (currency.getName().toLowerCase().contains(filterString) ||
                            currency.getCode().toLowerCase().contains(filterString)) {
                        newList.add(currency);
                    }
                }
                results.values = newList;
                results.count = newList.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown rows are replaced; the selector's list is left as it is.
                filteredRows = (List<Currency>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
