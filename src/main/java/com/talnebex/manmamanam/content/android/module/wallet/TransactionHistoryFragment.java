/*
 * Shows a wallet's credit transactions as a paged list, fetching each page off the main thread
 * from the wallet service. Each page is keyed by the id of the last transaction already shown.
 * onCreateView wires the list's load-on-demand and swipe-refresh behaviors and starts the first
 * load. Every load goes through loadTransactionHistory, whose result lands in fillTransactionList.
 * lastId is the shared cursor: -1 asks for the first page, and after each non-empty page it
 * becomes the Id of that page's last item. The backing list and adapter are created on the first
 * result and then only appended to or cleared, so refreshList resets the cursor and clears both
 * before reloading.
 */
package com.talnebex.manmamanam.content.android.module.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.talnebex.manmamanam.content.service.WalletService;
import com.telerik.widget.list.LoadOnDemandBehavior;
import com.telerik.widget.list.RadListView;
import com.telerik.widget.list.SwipeRefreshBehavior;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryFragment extends StandardFragment
{
    /**
     * Resolved once from the application-wide service registry when the fragment object is
     * constructed.
     */
    private final WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    private RadListView listView;
    private RotateLoading rotateLoading;
    private TextView emptyText;
    /**
     * Backing list of the adapter; null until the first result arrives, then shared with the
     * adapter, so every change to it is followed by a notify call.
     */
    private List<CreditTransaction> transactions;
    private TransactionHistoryAdapter adapter;
    private long walletId;
    private LoadOnDemandBehavior loadOnDemandBehavior;
    private SwipeRefreshBehavior swipeRefreshBehavior;
    /**
     * Paging cursor passed to the service: -1 for the first page, otherwise the Id of the last
     * item of the latest non-empty page.
     */
    private long lastId;
    private View emptyDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        listView = (RadListView) rootView.findViewById(R.id.transactionHistoryList);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        emptyDialog = rootView.findViewById(R.id.emptyDialog);
        View emptyDialogBtn = rootView.findViewById(R.id.emptyDialogBtn);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);

        // The fragment must be created with a "walletId" long argument; without an arguments
        // bundle getArguments() returns null and this line throws.
        walletId = getArguments().getLong("walletId");
        lastId = -1;

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        loadOnDemandBehavior = new LoadOnDemandBehavior();
        // In automatic mode the list starts loads by itself as the user scrolls, and each load
        // continues from the current lastId.
        loadOnDemandBehavior.setMode(LoadOnDemandBehavior.LoadOnDemandMode.AUTOMATIC);
        loadOnDemandBehavior.addListener(new LoadOnDemandBehavior.LoadOnDemandListener()
        {
            @Override
            public void onLoadStarted()
            {
                // Reads the field at call time, so each automatic load continues from the cursor
                // left by the previous page.
                loadTransactionHistory(walletId, lastId);
            }

            @Override
            public void onLoadFinished()
            {
            }
        });
        loadOnDemandBehavior.setMaxRemainingItems(10);
        listView.addBehavior(loadOnDemandBehavior);

        emptyDialogBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retrying from the error dialog always asks for the first page; the lastId field
                // is updated only when that result arrives.
                loadTransactionHistory(walletId, -1);
            }
        });

        swipeRefreshBehavior = new SwipeRefreshBehavior();
        swipeRefreshBehavior.addListener(new SwipeRefreshBehavior.SwipeRefreshListener()
        {
            @Override
            public void onRefreshRequested()
            {
                refreshList();
            }
        });
        listView.addBehavior(swipeRefreshBehavior);

        // Initial load, with lastId just set to -1, which requests the first page.
        loadTransactionHistory(walletId, lastId);

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * Swipe-refresh handler: drops the shown items and restarts paging from the first page.
     * Load-on-demand stays off until fillTransactionList decides from the next page's size whether
     * to turn it back on.
     */
    private void refreshList()
    {
        // Skips a refresh that arrives after the fragment is detached from its activity.
        if (getActivity() == null || !isAdded())
            return;

        // Before the first result, transactions and adapter are both null and lastId is still -1
        // from onCreateView, so there is nothing to clear.
        if (transactions != null)
        {
            lastId = -1;

            loadOnDemandBehavior.setEnabled(false);
            transactions.clear();
            adapter.notifyDataSetChanged();
        }

        loadTransactionHistory(walletId, lastId);
    }

    /**
     * Applies one page result on the main thread. A null list means the fetch failed; an empty
     * list means there are no items, or no more. Example: a first page of 4 items turns paging off
     * (fewer than 6) and sets lastId to the fourth item's Id. A page of 20 turns it on and moves
     * lastId to the twentieth item's Id.
     */
    private void fillTransactionList(List<CreditTransaction> list)
    {
        // On failure the retry dialog is shown only if nothing is displayed yet; items already
        // shown and the paging state are left as they are.
        if (list == null)
        {
            if (transactions == null || transactions.isEmpty())
                emptyDialog.setVisibility(View.VISIBLE);
        } else if (list.isEmpty() && (transactions == null || transactions.isEmpty()) && list.isEmpty())
        {
            // An empty first page stops paging and shows the empty-state text rather than the
            // retry dialog.
            loadOnDemandBehavior.setEnabled(false);
            emptyText.setVisibility(View.VISIBLE);
        }

        if(rotateLoading != null)
        {
            rotateLoading.stop();
            rotateLoading.setVisibility(View.GONE);
        }
        // Ends the swipe-refresh spinner for every outcome, failures included.
        swipeRefreshBehavior.endRefresh(true);

        // The list and adapter are created on the first result, even a null one, so the code below
        // can rely on both existing.
        if (listView.getAdapter() == null)
        {
            transactions = new ArrayList<>();
            adapter = new TransactionHistoryAdapter(transactions);
            listView.setAdapter(adapter);
        }

        adapter.notifyLoadingFinished();

        if (list != null)
        {
            // A page of fewer than 6 items is treated as the last page and stops automatic
            // loading; 6 or more keeps it on.
            if (list.size() < 6)
            {
                loadOnDemandBehavior.setEnabled(false);
            } else
            {
                loadOnDemandBehavior.setEnabled(true);
            }

            int listSize = list.size();
            if (!list.isEmpty())
            {
                lastId = list.get(listSize - 1).Id;
            } else
            {
                // An empty page right after a refresh resets the cursor; an empty page after
                // earlier pages keeps it.
                if(transactions.isEmpty())
                    lastId = -1;
                loadOnDemandBehavior.setEnabled(false);
            }


            if (transactions != null && !list.isEmpty())
            {
                boolean someItemAdded = false;
                int adapterItemCount = transactions.size();
                int newItemCount = 0;
                for (CreditTransaction transaction : list)
                {
                    // contains uses CreditTransaction.equals, so an item equal to one already
                    // listed is skipped rather than shown twice.
                    if (!transactions.contains(transaction))
                    {
                        transactions.add(transaction);
                        ++newItemCount;
                        someItemAdded = true;
                    }
                }

                if (someItemAdded)
                {
                    // Announces only the appended block: for example, 20 existing items plus 5 new
                    // ones give an insert of 5 at position 20.
                    adapter.notifyItemRangeInserted(adapterItemCount, newItemCount);
                }
            }
            // Once any result has arrived, the list's own empty content is hidden.
            listView.getEmptyContent().setVisibility(View.GONE);
            rotateLoading.stop();
            rotateLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the service call on a CAsyncTask and passes the result to fillTransactionList. The
     * cursor is captured as a parameter, so the request uses the value from call time even if the
     * field changes before the task runs.
     */
    private void loadTransactionHistory(final long walletId, final long lastId)
    {
        new CAsyncTask<Long, Void, List<CreditTransaction>>()
        {
            @Override
            protected void onPreExecute()
            {
                // Every load first hides both empty states; fillTransactionList decides which of
                // them, if any, to show again.
                emptyText.setVisibility(View.GONE);
                emptyDialog.setVisibility(View.GONE);
                rotateLoading.start();
            }

            @Override
            protected List<CreditTransaction> doInBackground(Long... params)
            {
                return walletService.getTransactionHistory(walletId, lastId);
            }

            @Override
            protected void onPostExecute(List<CreditTransaction> list)
            {
                fillTransactionList(list);
            }

        }.execute();
    }

}
