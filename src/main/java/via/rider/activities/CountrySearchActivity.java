/*
 * Builds the country list from CountriesProvider, filters it again on every keystroke, and keeps
 * two lists in step: shown holds the Country objects and the adapter holds their display rows. A
 * tap uses the row position to index shown. onCreate reads the caller's country before the first
 * fill, so that country can be pinned at the top.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.model.Country;
import via.rider.util.CountriesProvider;
import viavan.rider.R;

/**
 * Picks the country of the rider's phone number. The list narrows to the countries whose name,
 * ISO code or dialling code hold the typed text; a tap returns the country in
 * "result.selected.country.extra". The caller's country ("original.country.extra") comes first.
 */
public class CountrySearchActivity extends ViaRiderActivity {

    /**
     * Kept index for index with the adapter rows, so a tapped position maps straight to its
     * Country.
     */
    private final List<Country> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Country original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_search);
        original = (Country) getIntent().getSerializableExtra("original.country.extra");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.lvCountries);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("result.selected.country.extra", shown.get(position)));
            finish();
        });
        ((EditText) findViewById(R.id.etCountrySearch)).addTextChangedListener(new CountrySearchTextWatcher(this));
        // The first fill uses an empty query, which shows the whole list with the caller's country
        // first.
        onSearchTextChanged("");
    }

    /**
     * Builds a Locale with no language and the country's ISO code, so the name appears in the
     * device's language.
     */
    static String nameOf(Country country) {
        return new Locale("", country.getIso()).getDisplayCountry();
    }

    void onSearchTextChanged(String text) {
        String query = text.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        // The caller's country is pinned only while the query is empty. During a search it appears
        // only if it matches, like any other country.
        if (original != null && query.isEmpty()) {
            shown.add(original);
        }
        for (Country c : CountriesProvider.getCountries(this)) {
            // Skips the pinned country in the full list so it is not listed twice.
            if (original != null && query.isEmpty() && c.getIso().equals(original.getIso())) {
                continue;
            }
            // An empty query is contained in every string, so every country passes. The ISO code
            // is lowercased with Locale.ROOT so the comparison does not depend on the device's
            // language.
            if (nameOf(c).toLowerCase(Locale.getDefault()).contains(query)
                    || c.getIso().toLowerCase(Locale.ROOT).contains(query) || c.getPhoneCode().contains(query)) {
                shown.add(c);
            }
        }
        adapter.clear();
        for (Country c : shown) {
            adapter.add(nameOf(c) + " (" + c.getPhoneCode() + ")");
        }
    }
}
