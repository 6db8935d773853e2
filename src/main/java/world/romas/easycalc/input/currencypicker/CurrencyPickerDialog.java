/*
 * Shows the searchable currency list in a dialog sized to 90% of the screen width and 70% of its
 * height. Typing in the search field filters the list through the row adapter. Clicking a row
 * resolves the currency from the code stored in the row's tag, reports it to the registered
 * listener, records it as the latest selection and closes the dialog.
 */
package world.romas.easycalc.input.currencypicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import world.romas.easycalc.App;
import world.romas.easycalc.R;
import world.romas.easycalc.data.Currency;

public class CurrencyPickerDialog extends Dialog {

    private CurrencyPickerDialog.OnCurrencyClick listener;

    public CurrencyPickerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        setContentView(R.layout.currency_picker_dialog);

        // For example, on a 1080 by 1920 screen the window becomes 972 by 1344 pixels.
        getWindow().setLayout((int) (App.getScreenWidth() * 0.90), (int) (App.getScreenHeight() * 0.7));

        CurrencyListRowAdapter adapter = new CurrencyListRowAdapter(getContext());
        ListView listView = this.findViewById(R.id.currency_list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, v, position, id) -> {
            String code = v.getTag().toString();

            Currency currency = CurrencySelector.getInstance().getCurrencyByCode(code);
            // The listener is called before the selection is recorded, so it has to be set before
            // any row is clicked.
            listener.onClick(currency);
            CurrencySelector.getInstance().addSelectedCurrency(currency);

            this.dismiss();
        });

        EditText searchText = this.findViewById(R.id.currency_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change refilters, including deleting all the text, which brings back the
                // full list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public interface OnCurrencyClick {
        void onClick(Currency currency);
    }

    public void setOnCurrencyClickListener(OnCurrencyClick listener) {
        this.listener = listener;
    }
}
