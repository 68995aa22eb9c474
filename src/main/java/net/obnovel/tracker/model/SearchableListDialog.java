/*
 * newInstance stores the list in a static field and returns a bare fragment. onCreateDialog then
 * inflates a search field over a ListView and fills an ArrayAdapter with a copy of that list.
 * Typing runs the adapter's built-in filter, which matches against the Country.toString text. A
 * click passes the country to the listener and dismisses the dialog. Because the list is static,
 * the most recent newInstance call decides what every dialog shows.
 */
package net.obnovel.tracker.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import net.obnovel.tracker.R;

/**
 * A country picker: a search field filtering a list; a click hands the country to the listener and
 * closes the dialog.
 */
public class SearchableListDialog extends DialogFragment {

    /** The countries the dialog lists. */
    public static ArrayList<Country> countries;

    /**
     * The listener is not kept in the fragment's saved state, so after the system recreates the
     * dialog it is null until set again, and a click then only dismisses.
     */
    private SearchableItem searchableItem;

    public interface SearchableItem {
        void onSearchableItemClicked(Country country);
    }

    public static SearchableListDialog newInstance(ArrayList<Country> items) {
        countries = items;
        return new SearchableListDialog();
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this.searchableItem = searchableItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_searchable_list, null);
        EditText search = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.listItems);

        // The adapter works on its own copy, so nothing done to its contents touches the shared
        // static list.
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<>(countries));
        listView.setAdapter(adapter);
        // adapter.getItem takes the position within the filtered rows, so the clicked row's
        // country is returned even while a search is active.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (searchableItem != null)
                searchableItem.onSearchableItemClicked(adapter.getItem(position));
            dismiss();
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously and refreshes the list when it finishes; an empty
                // query brings back the full list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_country)
                .setView(view)
                .create();
    }
}
