/*
 * Shows the ways to add credit to one wallet and starts whichever one the user picks. On creation
 * it loads the options in the background, with a spinner, then shows them in a list, or shows an
 * empty view whose button retries the load. It also listens on CallbackCenter for three events
 * from the list. Picking a card or entering a custom amount opens CreditPaymentFragment with that
 * choice. Entering a voucher code sends it to the wallet service and shows the result; on success
 * it also broadcasts the new balance and a side drawer refresh.
 */
package com.talnebex.manmamanam.content.android.module.wallet;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.wallet.payment.CreditOptionsListAdapter;
import com.talnebex.manmamanam.content.android.module.wallet.payment.CreditPaymentFragment;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.IncreaseCreditOptions;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.service.WalletService;

import java.util.List;

public class IncreaseCreditFragment extends StandardFragment implements CallbackObserver
{
    /**
     * Fetched once, when the fragment object is built, and then called from the background threads
     * of both tasks below.
     */
    private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    /**
     * Stays null until an options load succeeds, and is replaced by a new adapter on every later
     * successful load.
     */
    private CreditOptionsListAdapter creditOptionsListAdapter;

    private RecyclerView creditOptionsListView;
    private RotateLoading rotateLoading;
    private View emptyDialog;
    /**
     * Defaults to 0 when the argument is missing. A zero id sends LoadIncreaseCreditOptionsTask
     * down the branch that first checks whether the user has any wallets.
     */
    private long walletId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Observers are registered here and removed in onDestroyView, so callbacks only arrive
        // while a view exists; a recreated view registers again.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.creditOptionSelected, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.customChargeEntered, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.voucherEntered, this);

        View rootView = inflater.inflate(R.layout.fragment_increase_credit, container, false);

        creditOptionsListView = rootView.findViewById(R.id.creditOptionsListView);
        rotateLoading = rootView.findViewById(R.id.rotateloading);
        emptyDialog = rootView.findViewById(R.id.emptyDialog);
        View emptyDialogBtn = rootView.findViewById(R.id.emptyDialogBtn);
        emptyDialogBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reads the walletId field when the button is clicked, so the retry uses the id
                // set further down in this method.
                new LoadIncreaseCreditOptionsTask().execute(walletId);
            }
        });

        // Assumes arguments were set on the fragment, since getArguments() is dereferenced without
        // a check.
        walletId = getArguments().getLong("PREF_WALLET_ID", 0);
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        creditOptionsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first load must come after the findViewById calls above, because the task's
        // onPreExecute changes those views straight away.
        new LoadIncreaseCreditOptionsTask().execute(walletId);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        CallbackCenter.getInstance().unregisterAll(IncreaseCreditFragment.this);
        super.onDestroyView();
    }

    /**
     * Each event code expects a particular type in obj[0]: a CreditCard for a selected option, a
     * String for a voucher, and a boxed Long for a custom charge.
     */
    @SuppressLint("PrivateResource")
    @Override
    public void callback(int code, Object... obj)
    {
        if (code == CallbackCenter.creditOptionSelected)
        {
            final CreditCard option = (CreditCard) obj[0];
            Bundle bundle = new Bundle();
            // CreditPaymentFragment receives either "option_item" or, in the custom charge branch,
            // "charge_amount", together with "wallet_id".
            bundle.putSerializable("option_item", option);
            bundle.putLong("wallet_id", walletId);
            final CreditPaymentFragment fragment = new CreditPaymentFragment();
            fragment.setArguments(bundle);

            // The fragment transaction is posted to the handler rather than run inline.
            // getContext() is read again inside run() because the fragment may have detached by
            // then; in that case it returns null and nothing is loaded.
            ApplicationContext.applicationHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The cast needs the host activity to be a StandardActivity.
                    StandardActivity standardActivity = (StandardActivity) getContext();
                    if (standardActivity != null)
                        standardActivity.loadFragment(standardActivity, fragment, R.id.creditOptionsContainer, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                }
            });
        } else if (code == CallbackCenter.voucherEntered)
        {
            final String voucherString = (String) obj[0];

            new CAsyncTask<String, Void, VoucherResponse>()
            {
                ProgressDialog progressDialog;

                @Override
                protected void onPreExecute()
                {
                    // The dialog cannot be cancelled, by touching outside it or otherwise, so the
                    // user waits for the voucher request to finish.
                    if (progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("لطفا شکیبا باشید ...");
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                    }
                }

                @Override
                protected VoucherResponse doInBackground(String... params)
                {
                    // A null result from the service is handled in onPostExecute as a generic
                    // error toast.
                    return walletService.applyCreditChargeCode(walletId, params[0]);
                }

                @Override
                protected void onPostExecute(final VoucherResponse voucherResponse)
                {
                    Context context = getContext();
                    // The progress dialog is dismissed before the attachment check, so it closes
                    // even if the fragment has since detached; the toast or alert only appears
                    // while a context exists.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (context != null)
                    {
                        if (voucherResponse == null)
                        {
                            Toast.makeText(getContext(), "خطا!", Toast.LENGTH_SHORT).show();
                        } else
                        {
                            String title;
                            final Drawable icon;
                            // Only a successful voucher refreshes the list and notifies other
                            // screens; a failure just shows the server message with the failure
                            // icon.
                            if (voucherResponse.isSuccessful)
                            {
                                title = "عملیات موفق";
                                icon = ContextCompat.getDrawable(context, R.drawable.ic_success_24dp);
                                creditOptionsListAdapter.notifyDataSetChanged();
                                // Observers of balanceDidChanged get the new balance as their only
                                // argument.
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.balanceDidChanged, voucherResponse.newBalance);
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.updateSideDrawer);
                            } else
                            {
                                title = "عملیات ناموفق";
                                icon = ContextCompat.getDrawable(context, R.drawable.ic_failed_24dp);
                            }
                            new AlertDialog.Builder(context).setTitle(title).setMessage(voucherResponse.msg).setPositiveButton("خب", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            }).setIcon(icon).show();
                        }
                    }
                }
            }.execute(voucherString);
        } else if (code == CallbackCenter.customChargeEntered)
        {
            // The unboxing cast only works if the sender passed a Long; any other boxed number
            // throws ClassCastException.
            long customChargeAmount = (long) obj[0];
            Bundle bundle = new Bundle();
            bundle.putLong("charge_amount", customChargeAmount);
            bundle.putLong("wallet_id", walletId);
            final CreditPaymentFragment fragment = new CreditPaymentFragment();
            fragment.setArguments(bundle);
            ApplicationContext.applicationHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    StandardActivity standardActivity = (StandardActivity) getContext();
                    if (standardActivity != null)
                        standardActivity.loadFragment(standardActivity, fragment, R.id.creditOptionsContainer, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                }

            });
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    //Tasks

    //region Load Increase Credit Options Task ------------------------------------------------------------------------------------------------------------------------
    private class LoadIncreaseCreditOptionsTask extends CAsyncTask<Long, Void, IncreaseCreditOptions>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The list is made INVISIBLE rather than GONE, so it keeps its layout space while the
            // spinner runs.
            emptyDialog.setVisibility(View.GONE);
            creditOptionsListView.setVisibility(View.INVISIBLE);
            rotateLoading.start();
        }

        @Override
        protected IncreaseCreditOptions doInBackground(Long... params)
        {
            IncreaseCreditOptions increaseCreditOptions;
            // A missing or zero id means no wallet was given. Options are then fetched only if
            // getMywWallets returns a non-empty list; otherwise the result is null.
            if (params.length < 1 || params[0] == 0)
            {
                // without a wallet id, options are only requested if the user has any wallet
                List<Wallet> wallets = walletService.getMywWallets();
                if (wallets != null && !wallets.isEmpty())
                    increaseCreditOptions = walletService.getIncreaseCreditOptions(params[0]);
                else
                    increaseCreditOptions = null;
            } else
                increaseCreditOptions = walletService.getIncreaseCreditOptions(params[0]);

            return increaseCreditOptions;
        }

        @Override
        protected void onPostExecute(IncreaseCreditOptions increaseCreditOptions)
        {
            // A null result, either from a failed request or because the user has no wallets,
            // shows the empty view with its retry button.
            if (increaseCreditOptions != null)
            {
                boolean codeCCEnabled = increaseCreditOptions.isRedeemCodeAvailable;
                boolean dynamicCCEnabled = increaseCreditOptions.isCustomChargeAvailable;
                List<CreditCard> creditCardList = increaseCreditOptions.chargeCards;

                creditOptionsListView.setVisibility(View.VISIBLE);
                // The redeem code and custom charge flags, together with the custom charge minimum
                // and maximum, are passed to the adapter, which builds the rows from them.
                creditOptionsListAdapter = new CreditOptionsListAdapter(creditCardList, codeCCEnabled, dynamicCCEnabled, increaseCreditOptions.minimumCustomCharge, increaseCreditOptions.maximumCustomCharge);
                creditOptionsListView.setAdapter(creditOptionsListAdapter);
            } else
            {
                emptyDialog.setVisibility(View.VISIBLE);
            }

            // The spinner stops in both branches, so a failed load does not leave it running.
            rotateLoading.stop();
        }
    }
    //endregion
}
