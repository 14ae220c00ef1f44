/*
 * RecyclerView adapter for the credit-purchase screen: a title row, one row per credit card and a
 * footer with direct-charge and voucher-code inputs. getItemCount and getItemViewType together fix
 * the layout. With cards present, the title is at 0, the cards at 1..n and the footer at n+1,
 * which is counted only when a charge option is enabled. Without cards, only the footer at 0
 * appears, and only when a charge option is enabled. Choices leave the adapter only as
 * CallbackCenter notifications: creditOptionSelected with the chosen card, and voucherEntered with
 * the typed code. The two enable flags are fixed at construction and decide which footer sections
 * are bound visible.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.logger.Log;

import java.util.List;

public class CreditOptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for the two special rows; card rows use the default type 0.
     */
    private static final int FOOTER_CHARGE_VIEW = 1;
    private static final int OPTION_TYPE_VIEW = 2;
    private List<CreditCard> creditCards;
    private boolean directChargeEnabled;
    private boolean cccEnabled;
    private long minimumCustomCharge;
    private long maximumCustomCharge;

    public CreditOptionsListAdapter(List<CreditCard> creditCards, boolean cccEnabled, boolean directChargeEnabled,
                                    long minimumCustomCharge, long maximumCustomCharge) {
        this.creditCards = creditCards;
        this.cccEnabled = cccEnabled;
        this.directChargeEnabled = directChargeEnabled;
        this.minimumCustomCharge = minimumCustomCharge;
        this.maximumCustomCharge = maximumCustomCharge;
    }

    @Override
    public int getItemCount()
    {
        // Example: 3 cards with a charge option enabled give 5 rows (title, 3 cards, footer), and
        // with neither enabled 4 rows, dropping the footer. No cards give 1 row (the footer) or 0.
        if (cccEnabled || directChargeEnabled)
            return creditCards == null || creditCards.size() == 0 ? 1 : creditCards.size() + 2;
        else
            return creditCards == null || creditCards.size() == 0 ? 0 : creditCards.size() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any other position uses the default type 0, which onCreateViewHolder turns into a card
        // row. A null creditCards is treated as empty, as in getItemCount.
        boolean empty = creditCards == null || creditCards.isEmpty();
        // Example with 3 cards: position 0 is the title, 4 is the footer and 1 to 3 are card rows.
        return !empty && position == 0 ? OPTION_TYPE_VIEW :
                !empty && position == creditCards.size() + 1
                        || empty && position == 0 ?
                        FOOTER_CHARGE_VIEW :
                        super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Binding dispatches on the holder's class, which onCreateViewHolder chose from the view
        // type.
        if (holder instanceof CreditOptionSimpleHolder) {
            MediaController mediaController = MediaController.getInstance();
            final CreditOptionSimpleHolder vh = (CreditOptionSimpleHolder) holder;

            // Position 0 is the title row, so card rows are offset by one: position 1 binds the
            // first card.
            final CreditCard creditCard = creditCards.get(position - 1);
            mediaController.loadImage(vh.coverView, creditCard.Banner);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishes creditOptionSelected with the card and a false flag, then hides
                    // the soft keyboard from the clicked view's window.
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.creditOptionSelected, creditCard,
                            false);
                    Context context = v.getContext();
                    if (context != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        } else if (holder instanceof FooterChargeHolder) {
            final FooterChargeHolder vh = (FooterChargeHolder) holder;
            if (directChargeEnabled) {

                // Footer holders are recycled, so on every bind the inputs are cleared and
                // unfocused and the listeners are set again.
                vh.directChargeInput.clearFocus();
                vh.directChargeInput.setText(null);
                vh.directChargeLayout.setVisibility(View.VISIBLE);
                vh.directChargeSendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String code = String.valueOf(vh.directChargeInput.getText());
                        if (!code.isEmpty()) {
                            Log.e("click direct code", String.valueOf(code));
                            Context context = v.getContext();
                            if (context != null) {
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }
                    }
                });

                vh.directChargeSendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(vh.directChargeSendBtn.getContext(), "در حال حاظر تمامی مجله ها رایگان میباشند!", Toast.LENGTH_SHORT).show();
                    }
                });

                // Hides the soft keyboard when the direct-charge field loses focus.
                vh.directChargeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        Context context = view.getContext();

                        if (!b && context != null) {
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                });
            } else vh.directChargeLayout.setVisibility(View.GONE);

            // The voucher-code section is shown and wired only when cccEnabled; otherwise it is
            // hidden.
            if (cccEnabled) {
                vh.codeChargeLayout.setVisibility(View.VISIBLE);
                vh.codeChargeInput.clearFocus();
                vh.codeChargeInput.setText(null);
                vh.codeChargeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String voucher = vh.codeChargeInput.getText().toString();
                        // An empty code only shows a fixed hint toast and publishes nothing.
                        if (voucher.isEmpty()) {
                            Toast.makeText(vh.codeChargeBtn.getContext(), "لطفا کد شارژ خود را به دقت وارد نمایید!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Context context = v.getContext();
                            if (context != null) {
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            // The typed voucher is published on voucherEntered as entered; the
                            // adapter itself neither checks nor submits it.
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.voucherEntered, voucher);
                        }
                    }
                });

                // Hides the soft keyboard when the voucher field loses focus.
                vh.codeChargeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        Context context = view.getContext();
                        if (!b && context != null) {
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                });
            } else vh.codeChargeLayout.setVisibility(View.GONE);
        } else if (holder instanceof OptionTitleViewHolder) {
            OptionTitleViewHolder vh = (OptionTitleViewHolder) holder;

            // The title row texts are fixed literals rather than string resources.
            String cardsTitle = "کارت شارژ";
            vh.title.setText(cardsTitle);
            String cardsDesc = "برای خرید اعتبار یکی از مبالغ زیر را انتخاب نمایید.";
            vh.desc.setText(cardsDesc);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than the two constants, including the default 0, inflates a card
        // row.
        if (viewType == FOOTER_CHARGE_VIEW) {
            View v = inflater.inflate(R.layout.footer_charge_layout, parent, false);
            vh = new FooterChargeHolder(v);
        } else if (viewType == OPTION_TYPE_VIEW) {
            View v = inflater.inflate(R.layout.simple_title_item, parent, false);
            vh = new OptionTitleViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.credit_charge_option_item, parent, false);
            vh = new CreditOptionSimpleHolder(v);
        }
        return vh;
    }

    /**
     * Holder for a card row, which only shows the card's banner image.
     */
    private static class CreditOptionSimpleHolder extends RecyclerView.ViewHolder
    {
        ImageView coverView;

        private CreditOptionSimpleHolder(View itemView)
        {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.coverView);
        }
    }

    /**
     * Holder for the title row with its title and description texts.
     */
    private class OptionTitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;

        private OptionTitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Holder for the footer; both charge sections come from the one layout and are shown or hidden
     * per bind.
     */
    private class FooterChargeHolder extends RecyclerView.ViewHolder {
        private View directChargeLayout;
        private EditText directChargeInput;
        private View directChargeSendBtn;
        private View codeChargeLayout;
        private EditText codeChargeInput;
        private View codeChargeBtn;

        private FooterChargeHolder(View itemView) {
            super(itemView);

            directChargeLayout = itemView.findViewById(R.id.directChargeLayout);
            directChargeInput = (EditText) itemView.findViewById(R.id.directChargeInput);
            directChargeSendBtn = itemView.findViewById(R.id.directChargeSendBtn);

            codeChargeLayout = itemView.findViewById(R.id.codeChargeLayout);
            codeChargeInput = (EditText) itemView.findViewById(R.id.codeChargeInput);
            codeChargeBtn = itemView.findViewById(R.id.codeChargeBtn);
        }
    }
}
