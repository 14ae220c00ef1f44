/*
 * Shows a product summary above a list of addresses and lets the user pick one before continuing.
 * onCreateView reads the serialized product from the arguments and fills the header. It then wraps
 * each address in an AddressWrapper, so the selection flag sits beside the address instead of
 * inside Address. The listener given to AddressListAdapter is the only code that changes the
 * selection: it rewrites the wrapper flags, records selectedAddress, toggles continueBtn and has
 * the adapter redraw. The add button hands off to EditAddressFragment, while removing and editing
 * go through removeAddress and editAddress.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.Address;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressFragment extends StandardFragment{
    private ImageView itemImage;
    private TextView itemTitle,itemDesc;
    private Spinner numberSpinner;
    private RadListView addressListView;
    private RotateLoading rotateLoading;
    private View addBtn, backBtn, emptyText, continueBtn;
    private List<Address> addressList;
    private AddressListAdapter adapter;
    /**
     * Set by onSelectAddress; onRemoveAddress compares against it with equals to decide whether
     * continueBtn must be turned off.
     */
    private Address selectedAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_address, null);
        // The caller must store a Product under the key "product". A missing entry leaves product
        // null and the header unfilled, but getArguments() itself must not be null.
        Product product = (Product) getArguments().getSerializable("product");
        //init Views
        backBtn = rootView.findViewById(R.id.backBtn);
        addBtn = rootView.findViewById(R.id.addBtn);
        itemImage = (ImageView) rootView.findViewById(R.id.itemImage);
        itemTitle = (TextView) rootView.findViewById(R.id.itemTitle);
        itemDesc = (TextView) rootView.findViewById(R.id.itemDescription);
        numberSpinner = (Spinner) rootView.findViewById(R.id.numberSpinner);
        addressListView = (RadListView) rootView.findViewById(R.id.addressList);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateLoading);
        emptyText = rootView.findViewById(R.id.emptyText);
        continueBtn = rootView.findViewById(R.id.continueBtn);

        //set item animation of recycleView
        RecyclerView.ItemAnimator itemAnimator = ((RecyclerView) addressListView).getItemAnimator();
        // Turns off the change animation the default item animator plays when a row is rebound, so
        // flipping a selection flag redraws the row without a fade.
        if (itemAnimator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        if (product != null){
            itemTitle.setText(product.Title);
            itemDesc.setText(product.EnglishTitle);
            // Uses the first media entry, so Media must hold at least one item whenever a product
            // is passed.
            MediaController.getInstance().loadImage(itemImage,product.Media.get(0));
        }
        //set spinner of numbers
        String[] items = new String[] { "1", "2", "3" };
        // The quantity choices are fixed at 1, 2 and 3, and the listener below does nothing with
        // the chosen value.
        ArrayAdapter<String> spiner_adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, items);
        numberSpinner.setAdapter(spiner_adapter);
        numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //create Address list dump
        List<Address> addressList = new ArrayList<>();
        // Builds three new, empty Address objects. This local list, not the addressList field, is
        // what feeds the wrappers.
        for (int i = 0 ; i<3 ; i++){
            Address address = new Address();
            addressList.add(address);
        }
        // Final so the anonymous listener indexes into the same list the adapter displays; a
        // removal made through the listener is seen by both.
        final List<AddressWrapper> addressWrappers = new ArrayList<>();
        if (addressList != null)
            for (Address address: addressList){
                AddressWrapper addressWrapper = new AddressWrapper(address);
                addressWrappers.add(addressWrapper);
            }
        AddressListAdapter.SelectAddressListener selectAddressListener = new AddressListAdapter.SelectAddressListener() {
            @Override
            public void onSelectAddress(int index) {
                // Clears every flag before setting one, so at most one wrapper is selected at a
                // time; for example, picking index 2 after index 0 leaves only index 2 true.
                for (AddressWrapper addressWrapper : addressWrappers)
                    addressWrapper.isSelected = false;
                addressWrappers.get(index).isSelected = true;
                selectedAddress = addressWrappers.get(index).address;
                if (adapter!=null)
                    adapter.notifyDataSetChanged();
                continueBtn.setEnabled(true);
            }

            @Override
            public void onRemoveAddress(int index) {
                // continueBtn is disabled only when the removed row holds the selected address;
                // removing any other row leaves the button as it was.
                if (selectedAddress!=null && selectedAddress.equals(addressWrappers.get(index).address))
                    continueBtn.setEnabled(false);
                removeAddress(addressWrappers.get(index).address);
                // Removing by index shifts later wrappers down by one, and notifyDataSetChanged
                // makes the adapter rebind rows at their new positions.
                addressWrappers.remove(index);
                if (adapter!=null)
                    adapter.notifyDataSetChanged();

            }

            @Override
            public void onEditAddress(int index) {
                editAddress(addressWrappers.get(index).address);
            }
        };
        adapter = new AddressListAdapter(addressWrappers,selectAddressListener);
        addressListView.setAdapter(adapter);
        // The list always starts with three entries here, so the empty message is hidden from the
        // start.
        emptyText.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                EditAddressFragment fragment = new EditAddressFragment();
                fragment.setArguments(args);
                // getContext() must be a StandardActivity, or this cast throws ClassCastException.
                StandardActivity context = (StandardActivity) getContext();
                context.loadFragment(context, fragment, R.id.root_layout, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
        });
        return rootView;
    }

    /**
     * Only shows a toast; the wrapper list itself is updated by the caller in onRemoveAddress.
     */
    public void removeAddress(Address address) {
        Toast.makeText(getContext(), "remove Address", Toast.LENGTH_SHORT).show();
    }

    public void editAddress(Address address) {
        Toast.makeText(getContext(), "edit Address", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pairs an address with its selection flag; each new wrapper starts unselected.
     */
    public class AddressWrapper {
        public Address address;
        public boolean isSelected;

        public AddressWrapper(Address address) {
            this.address = address;
            this.isSelected = false;
        }
    }
}
