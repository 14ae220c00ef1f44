/*
 * Binds a list of CreditTransaction objects to transaction_cell rows in a Telerik ListView. The
 * adapter has a single view type and creates one holder class, which looks up its views once. Each
 * bind sets plus or minus icons from bit flags in Type, formats the amount and the balance with US
 * digit grouping, and passes every number and the description through Utils.persianNumbers. The
 * date and time are shown using PayDate.
 */
package com.talnebex.manmamanam.content.android.module.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.textview.DotAutoFillTextView;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

class TransactionHistoryAdapter extends ListViewAdapter
{
    TransactionHistoryAdapter(List<CreditTransaction> creditTransactionList)
    {
        super(creditTransactionList);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // The holder is inflated with the parent's own context, so it picks up the host's theme.
        return TransactionViewHolder.from(viewGroup, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(ListViewHolder viewHolder, int position)
    {
        // Assumes every item in the list is a CreditTransaction; any other type fails the cast.
        CreditTransaction creditTransaction = (CreditTransaction) getItem(position);
        TransactionViewHolder typedViewHolder = (TransactionViewHolder) viewHolder;
        typedViewHolder.bind(creditTransaction);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns one constant type for every position, so the list reuses a single pool of
        // TransactionViewHolder instances.
        return 1;
    }

    //region View Holder ------------------------------------------------------------------------------------------------------------------------
    private static class TransactionViewHolder extends ListViewHolder
    {
        ImageView transactionFlagView;
        DotAutoFillTextView txtAmountTitle;
        TextView txtAmount;
        ImageView amountUnitTag;
        TextView txtDetail;
        TextView txtDate;
        TextView txtTime;
        TextView txtNewCredit;
        DotAutoFillTextView txtNewCreditTitle;
        ImageView creditUnitTag;

        TransactionViewHolder(View itemView)
        {
            super(itemView);
            transactionFlagView = itemView.findViewById(R.id.transactionFlagView);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtAmountTitle = itemView.findViewById(R.id.txtAmountTitle);
            amountUnitTag = itemView.findViewById(R.id.amountUnitTag);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtNewCredit = itemView.findViewById(R.id.txtNewCredit);
            txtNewCreditTitle = itemView.findViewById(R.id.txtNewCreditTitle);
            creditUnitTag = itemView.findViewById(R.id.creditUnitTag);
        }

        public static TransactionViewHolder from(ViewGroup parent, Context context)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.transaction_cell, parent, false);
            return new TransactionViewHolder(view);
        }

        public void bind(CreditTransaction item)
        {
            // Type is read as bit flags. Bit 1 is checked first, so a value with both bits 1 and 2
            // set gets the green plus icons.
            if ((item.Type & 1) != 0)
            {
                transactionFlagView.setImageResource(R.drawable.ic_plus_green_16dp);
                amountUnitTag.setImageResource(R.drawable.ic_tooman_tag_green_32dp);
                creditUnitTag.setImageResource(R.drawable.ic_tooman_tag_green_32dp);
            } else if ((item.Type & 2) != 0)
            {
                transactionFlagView.setImageResource(R.drawable.ic_minus_red_16dp);
                amountUnitTag.setImageResource(R.drawable.ic_tooman_tag_red_32dp);
                creditUnitTag.setImageResource(R.drawable.ic_tooman_tag_red_32dp);
            }

            String newBalanceSign = "";
            // The sign is taken separately because the balance is formatted from its absolute
            // value.
            if (item.NewBalance < 0)
                newBalanceSign = "-";

            txtAmountTitle.setTitle("مبلغ");
            // The number is first formatted with US grouping, then the text is read back and
            // passed through Utils.persianNumbers. For example, 25000 becomes "25,000" before that
            // conversion.
            txtAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(item.Amount));
            txtAmount.setText(Utils.persianNumbers(txtAmount.getText().toString()));

            txtNewCreditTitle.setTitle("مانده");
            // The minus sign is appended after the digits. A NewBalance of -1500 becomes "1,500-"
            // before the digits are converted.
            txtNewCredit.setText(String.format("%s%s", NumberFormat.getNumberInstance(Locale.US).format(Math.abs(item.NewBalance)), newBalanceSign));
            txtNewCredit.setText(Utils.persianNumbers(txtNewCredit.getText().toString()));

            txtDetail.setText(Utils.persianNumbers(item.Description));

            // Both date and time come from the PayDate milliseconds, which is dereferenced without
            // a null check.
            txtDate.setText(Utils.persianNumbers(Utils.getDate(item.PayDate.getTime())));
            txtTime.setText(Utils.persianNumbers(Utils.getFullTime(item.PayDate.getTime())));

        }
    }
    //endregion
}
