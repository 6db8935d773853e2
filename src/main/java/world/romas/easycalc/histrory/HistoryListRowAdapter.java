/*
 * Supplies history rows to a list view and filters them by name. The adapter holds the full list
 * and a filtered list; getCount, getItem and getView all read the filtered one. The filtered list
 * starts as the same object as the full list and is replaced in publishResults after each filter
 * run. Each row view shows the name, an optional description, the filename, the modification time,
 * a temporary marker and a checkbox whose state is written back into the row object. Taps on the
 * description area and the edit button go to the two registered listeners with the position and
 * the row.
 */
package world.romas.easycalc.histrory;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import world.romas.easycalc.R;

public class HistoryListRowAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "HistoryListRowAdapter";
    private final Activity context;
    private List<HistoryRow> historyRows;
    private List<HistoryRow> filteredRows;
    private RowClickListener rowClickListener;
    private RowClickListener editButtonOnClickListener;
    private LayoutInflater inflater;

    public HistoryListRowAdapter(Activity context, ArrayList<HistoryRow> historyRows) {
        this.context = context;
        this.historyRows = historyRows;
        // Both fields point at one list until a filter runs, so before any filtering the caller's
        // own list is what is shown.
        this.filteredRows = historyRows;
        inflater = LayoutInflater.from(context);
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
        // The id is the position in the filtered list, so it changes whenever the filter result
        // changes.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a fresh row view. The visibility, background and listeners set below
        // therefore start from the layout defaults and never carry over from another row.
        View rowItem = context.getLayoutInflater().inflate(R.layout.history_list_row, null, true);
        rowItem.findViewById(R.id.row_description_area).setOnClickListener(view -> {
            Log.d(TAG, "Click: " + position);
            if (rowClickListener != null) {
                // The listeners capture position, which indexes whatever filteredRows holds at tap
                // time.
                rowClickListener.onClick(position, filteredRows.get(position));
            }
        });
        TextView name = rowItem.findViewById(R.id.name_table);
        name.setText(filteredRows.get(position).getName());
        TextView description = rowItem.findViewById(R.id.description_table);
        String descriptionText = filteredRows.get(position).getDescription();
        // An empty description hides its text view so it takes no space.
        if (descriptionText.isEmpty()) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(descriptionText);
        }
        TextView filename = rowItem.findViewById(R.id.filename_table);
        filename.setText(filteredRows.get(position).getFilename());
        TextView date = rowItem.findViewById(R.id.date_table);
        // The format puts the date and the clock time on two separate lines.
        CharSequence dateText = DateFormat.format("yyyy-MM-dd\nHH:mm:ss",
                filteredRows.get(position).getLastModifiedDate().longValue());
        date.setText(dateText);

        TextView temporaryStatus = rowItem.findViewById(R.id.temrorary_status_text);
        if (filteredRows.get(position).getTempStatus()) {
            temporaryStatus.setVisibility(View.VISIBLE);
            temporaryStatus.setText(R.string.temporary_documents);
        } else {
            temporaryStatus.setVisibility(View.GONE);
        }

        CheckBox checkBox = rowItem.findViewById(R.id.checkBox);
        checkBox.setChecked(filteredRows.get(position).getCheckboxState());
        // The checkbox state is stored on the row object. The filtered list holds the same objects
        // as the full list, so the state survives filtering and re-inflation.
        checkBox.setOnClickListener(view -> filteredRows.get(position).setCheckboxState(checkBox.isChecked()));

        ImageButton button = rowItem.findViewById(R.id.edit_name_button);
        button.setOnClickListener(view -> {
            if (editButtonOnClickListener != null) {
                editButtonOnClickListener.onClick(position, filteredRows.get(position));
            }
        });

        // Only the current document gets the border drawable; other rows keep the layout's
        // background.
        if (filteredRows.get(position).isCurrentDocument()) {
            rowItem.findViewById(R.id.history_row_layout).setBackground(
                    context.getDrawable(R.drawable.current_document_border));
        }
        return rowItem;
    }

    public void setOnClickListener(RowClickListener listener) {
        this.rowClickListener = listener;
    }

    public void setEditButtonOnClickListener(RowClickListener listener) {
        this.editButtonOnClickListener = listener;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // results.values is the list built in performFiltering; from here on, getView
                // positions index into this new list.
                filteredRows = (List<HistoryRow>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the name. For example, "bud"
                // keeps a row named "Budget" because "budget" contains "bud", and an empty
                // constraint keeps every row.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                int rowsSize = historyRows.size();
                // Filtering always scans historyRows, not the previous result, so widening a query
                // brings rows back.
                List<HistoryRow> filteredArrayData = new ArrayList<>(rowsSize);
                for (int i = 0; i < rowsSize; i++) {
                    HistoryRow row = historyRows.get(i);
                    if (row.getName().toLowerCase().contains(constraint)) {
                        filteredArrayData.add(row);
                    }
                }
                Log.d(TAG, filteredArrayData.toString());
                result.values = filteredArrayData;
                result.count = filteredArrayData.size();
                return result;

            }
        };

    }

    public interface RowClickListener {
        void onClick(int position, HistoryRow historyRow);
    }
}
