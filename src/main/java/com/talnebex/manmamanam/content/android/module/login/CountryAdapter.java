/*
 * Binds a list of Country entries to a list-style adapter view. getView builds a centered, styled
 * text view in code and shows only the "+code" of the selected country. getDropDownView keeps
 * ArrayAdapter's standard row, which shows each item's toString in the given text view resource.
 * Country is a plain holder of a name, a short name and a dialing code.
 */
package com.talnebex.manmamanam.content.android.module.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryAdapter.Country>{

    public CountryAdapter(Context context, int resource, int textViewResourceId, List<Country> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView tv;
        // A text view is built and styled only when there is no recycled view; a recycled one
        // keeps its style, and only its text is updated below.
        if (convertView == null)
        {
            tv = new AppCompatTextView(getContext());
            tv.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
            // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen._20sdp));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xffaaaaaa);
            tv.setLayoutParams(lp);
        }
        else
        {
            tv = (TextView) convertView;
        }

        Country country = getItem(position);

        // A null item leaves the text as it was, which for a recycled view is the previous item's
        // code.
        if (country != null)
            tv.setText("+" + country.code);


        return tv;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Delegates unchanged, so dropdown rows show toString, such as "Iran(+98)", while the
        // closed view shows only "+98".
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * Country has no equals override, so list lookups such as contains compare by identity.
     */
    public static class Country
    {
        public String name;
        public String shortName;
        public String code;
        public Country(String name,String shortName, String code)
        {
            this.name = name;
            this.code = code;
            this.shortName = shortName;
        }
        @Override
        public String toString() {
            return name + "(+" + code + ")";
        }
    }
}
