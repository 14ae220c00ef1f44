/*
 * Shows one saved address as a list row. The row views are looked up once when the holder is
 * built. Each bind fills them from the wrapped address and sends row, edit and remove taps to the
 * listener the adapter supplies. The wrapper's selected flag picks between two circle icons, and a
 * tap on the row asks for selection only when the row is not already selected.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;
import com.telerik.widget.list.ListViewHolder;

public class AddressItemViewHolder extends ListViewHolder
{
    /**
     * These views are found once in the constructor, so later binds during scrolling reuse them
     * instead of searching the view tree again.
     */
    private View editBtn, removeBtn;
    private ImageView selectIcon;
    private TextView provinceTxt;
    private TextView cityTxt;
    private TextView addressTxt;
    private TextView postalCodeTxt;
    private TextView phoneNumberTxt;
    private TextView mobileNumberTxt;

    public AddressItemViewHolder(View itemView)
    {
        super(itemView);

        editBtn = itemView.findViewById(R.id.editBtn);
        removeBtn = itemView.findViewById(R.id.removeBtn);
        selectIcon = (ImageView) itemView.findViewById(R.id.selectIcon);
        provinceTxt = (TextView) itemView.findViewById(R.id.provinceTxt);
        cityTxt = (TextView) itemView.findViewById(R.id.cityTxt);
        addressTxt = (TextView) itemView.findViewById(R.id.addressTxt);
        postalCodeTxt = (TextView) itemView.findViewById(R.id.postalCodeTxt);
        phoneNumberTxt = (TextView) itemView.findViewById(R.id.phoneNumberTxt);
        mobileNumberTxt = (TextView) itemView.findViewById(R.id.mobileNumberTxt);
    }

    /**
     * attachToRoot is false because the list attaches the row itself. The parent is passed only so
     * the row's layout parameters are resolved against it.
     */
    public static AddressItemViewHolder create(ViewGroup parent)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.address_cell, parent, false);
        return new AddressItemViewHolder(view);
    }

    public void bind(final SelectAddressFragment.AddressWrapper addressWrapper, final int position, final AddressListAdapter.SelectAddressListener selectAddressListener)
    {
        provinceTxt.setText(addressWrapper.address.Province);
        cityTxt.setText(addressWrapper.address.City);
        addressTxt.setText(addressWrapper.address.Address);
        postalCodeTxt.setText(addressWrapper.address.PostalCode);
        phoneNumberTxt.setText(addressWrapper.address.PhoneNumber);
        mobileNumberTxt.setText(addressWrapper.address.MobileNumber);

        // The icon is set in both branches because a recycled holder may still show the icon of
        // the row it displayed before.
        if (addressWrapper.isSelected)
            selectIcon.setImageResource(R.drawable.ic_selected_circle_36dp);
        else
            selectIcon.setImageResource(R.drawable.ic_unselected_circle_36dp);

        // The three listeners are replaced on every bind and capture this bind's wrapper and
        // position, so each click refers to the row currently shown.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on an address that is already selected does nothing. Only an unselected
                // one is reported as a selection.
                if (!addressWrapper.isSelected)
                    selectAddressListener.onSelectAddress(position);
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectAddressListener.onEditAddress(position);
            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectAddressListener.onRemoveAddress(position);
            }
        });
    }
}
