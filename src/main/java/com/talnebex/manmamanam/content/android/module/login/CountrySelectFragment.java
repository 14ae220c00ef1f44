/*
 * Lets the user pick a country from a list that can be searched. The caller must pass the
 * countries with setCountries and the delegate with setDelegate before the view is created and
 * tapped. onCreateView lists every country, and each change in the search box rebuilds the list
 * from a filtered copy. A tap sends the chosen name to the delegate and then closes the screen
 * through the activity's back handling.
 */
package com.talnebex.manmamanam.content.android.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.login.CountryAdapter.Country;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectFragment extends Fragment {

    private ListView lstCountries;
    private CountrySelectActivityDelegate delegate;
    private EditText searchTxt;
    /**
     * The full list stays unfiltered; every search filters it again from scratch, so deleting text
     * brings back earlier matches.
     */
    private ArrayList<Country> countries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_country_select, container, false);
        lstCountries = (ListView) rootView.findViewById(R.id.lstCountries);
        // countries must already be set here, since the adapter and later the filter read it.
        lstCountries.setAdapter(new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,countries));
        lstCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from whichever adapter is current, so after a search the
                // position refers to the filtered list, not the full one.
                Country country = (Country) lstCountries.getAdapter().getItem(position);
                delegate.didSelectCountry(country.name);
                // The back press comes after the delegate call, so the selection is reported
                // before the screen closes.
                getActivity().onBackPressed();
            }
        });
        searchTxt = (EditText) rootView.findViewById(R.id.txtCountrySelectSearch);
        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two passes order the results: names that start with the query come first, then
                // names that contain it elsewhere, each group in original order. For "an",
                // "Andorra" comes before "Iran" and "Japan". An empty query matches every name by
                // prefix and restores the full list.
                List<Country> filtredCountries = new ArrayList<>();
                for (Country country:countries)
                {
                    // Both sides are lower-cased with the default locale, so matching ignores
                    // case.
                    if (country.name.toLowerCase().startsWith(s.toString().toLowerCase()))
                        filtredCountries.add(country);
                }
                for (Country country:countries)
                {
                    // Names already added as prefix matches are skipped, so each country appears
                    // at most once.
                    if (!filtredCountries.contains(country)) {
                        if (country.name.toLowerCase().contains(s.toString().toLowerCase()))
                            filtredCountries.add(country);
                    }
                }
                lstCountries.setAdapter(new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,filtredCountries));
            }
        });

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // The search box takes focus each time the screen resumes, so typing filters at once.
        searchTxt.requestFocus();
    }
    public void setDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name);
    }
}
