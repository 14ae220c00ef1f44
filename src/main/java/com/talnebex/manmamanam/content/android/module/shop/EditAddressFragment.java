/*
 * Builds the address editing screen. It inflates the layout, finds the six address inputs and sets
 * each floating label to a fixed character prefix followed by a localized string. The back button
 * hands control to the host activity's back handling.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;

public class EditAddressFragment extends StandardFragment
{
    private TextView fragmentTitle;
    private View backBtn, continueBtn;
    private EditText provinceTxt;
    private EditText cityTxt;
    private EditText addressTxt;
    private EditText postalCodeTxt;
    private EditText phoneNumberTxt;
    private EditText mobileNumberTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The view is inflated without a parent, so the root's layout attributes are not resolved
        // against the container. The fragment machinery attaches the returned view later.
        final View rootView = inflater.inflate(R.layout.fragment_address_edit, null);

        fragmentTitle = (TextView) rootView.findViewById(R.id.fragmentTitle);
        backBtn = rootView.findViewById(R.id.backBtn);
        continueBtn = rootView.findViewById(R.id.continueBtn);
        provinceTxt = (EditText) rootView.findViewById(R.id.provinceTxt);
        // The hint goes on the TextInputLayout rather than the EditText so that the wrapper shows
        // it as the floating label.
        TextInputLayout provinceTxtIL = (TextInputLayout) rootView.findViewById(R.id.provinceTxtIL);
        // getString needs the fragment to be attached to its activity, which is the case while
        // onCreateView runs. The same prefix-plus-string pattern repeats for every field below.
        provinceTxtIL.setHint("\uD83D\uDCCD" + getString(R.string.province));
        cityTxt = (EditText) rootView.findViewById(R.id.cityTxt);
        TextInputLayout cityTxtIL = (TextInputLayout) rootView.findViewById(R.id.cityTxtIL);
        cityTxtIL.setHint("\uD83D\uDCCC" + getString(R.string.city));
        addressTxt = (EditText) rootView.findViewById(R.id.addressTxt);
        TextInputLayout addressTxtIL = (TextInputLayout) rootView.findViewById(R.id.addressTxtIL);
        addressTxtIL.setHint("\uD83C\uDFE0" + getString(R.string.address));
        postalCodeTxt = (EditText) rootView.findViewById(R.id.postalCodeTxt);
        TextInputLayout postalCodeTxtIL = (TextInputLayout) rootView.findViewById(R.id.postalCodeTxtIL);
        postalCodeTxtIL.setHint("\uD83D\uDCEB" + getString(R.string.postalCode));
        phoneNumberTxt = (EditText) rootView.findViewById(R.id.phoneNumberTxt);
        TextInputLayout phoneNumberTxtIL = (TextInputLayout) rootView.findViewById(R.id.phoneNumberTxtIL);
        phoneNumberTxtIL.setHint("\uD83D\uDCDE" + getString(R.string.telephone));
        mobileNumberTxt = (EditText) rootView.findViewById(R.id.mobileNumberTxt);
        TextInputLayout mobileNumberTxtIL = (TextInputLayout) rootView.findViewById(R.id.mobileNumberTxtIL);
        mobileNumberTxtIL.setHint("\uD83D\uDCF1" + getString(R.string.mobile));

        // onBackPressed lets the activity decide the outcome, either popping this fragment off the
        // back stack or closing the activity.
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        return rootView;
    }
}
