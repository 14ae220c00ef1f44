/*
 * Binds a list of wrapped consultation offers to a RecyclerView and picks one of three row layouts
 * per item: incoming-call rows with a phone number field, outgoing-call rows that open the dialer,
 * and chat rows. getItemViewType picks the layout and onCreateViewHolder inflates it.
 * onBindViewHolder fills the shared title, price and expand controls, then branches on the holder
 * class. Clicks are forwarded to a CallInfoElementClickListener. Title clicks expand rows through
 * lastOpenPosition, and opening a row rebinds the previously open one. A call request locks most
 * row actions until the owner reports the result through performCallSucceeded or
 * performCallFailed, which also store that result in the row's wrapper.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.ctoast.Boast;
import com.belvotix.core.android.widget.ctoast.CToast;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.CallInfoElementClickListener;
import com.talnebex.manmamanam.content.android.module.chat.widgets.TypingDotsDrawable;
import com.talnebex.manmamanam.content.android.widget.EditSpinner;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to show call and chat consultation info
 */

class ConsultationListAdapter extends RecyclerView.Adapter<ConsultationListAdapter.CallInfoViewHolder> {

    /**
     * Used to load drawables and colors, show toasts and resolve the dial intent.
     */
    private Context context;
    /**
     * Kept by reference from the constructor, so getItemCount and positions follow the caller's
     * list; the owner must send matching notify calls when it changes the list.
     */
    private List<CallInfoWrapper> callInfoWrapperList;

    /**
     * True while row actions are blocked. Most click handlers check it first, and onBindViewHolder
     * recomputes it from currentActiveCallInfo on every bind.
     */
    private boolean isLocked = false;
    /**
     * Row whose call-in request is pending. The call button sets it, and performCallSucceeded or
     * performCallFailed clear it after using it to find the row to rebind.
     */
    private CallInfoWrapper currentActiveCallInfo = null;

    /**
     * Adapter position of the row opened by a title click, or -1 when none is open. It is used to
     * close that row, by rebinding it, when another row opens.
     */
    private int lastOpenPosition = -1;

    private CallInfoElementClickListener onItemElementClickListener;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * code gets the chat layout.
     */
    private static final int CALL_IN_VIEW = 1;
    private static final int CALL_OUT_VIEW = 2;
    private static final int CHAT_VIEW = 3;


    ConsultationListAdapter(Context context, List<CallInfoWrapper> callInfoWrapperListList, CallInfoElementClickListener onItemElementClickListener) {
        callInfoWrapperList = callInfoWrapperListList;
        this.context = context;
        this.onItemElementClickListener = onItemElementClickListener;
    }

    @Override
    public int getItemCount() {
        return callInfoWrapperList.size();
    }

    /**
     * Fills a row in two stages: first the parts every row has (title, expand state, hint toast,
     * price), then the parts that belong to the holder's subclass.
     */
    @Override
    public void onBindViewHolder(final CallInfoViewHolder holder, final int position) {

        // Every bind keeps the lock while a call request is pending, so rebinding any row,
        // including the notifyItemChanged calls made from the click handlers, does not free it.
        isLocked = currentActiveCallInfo != null;

        final CallInfoWrapper callInfoWrapper = callInfoWrapperList.get(position);

        holder.title.setText(callInfoWrapper.callInfo.Title);

        // Position captured at bind time for the title click handler, which records it as
        // lastOpenPosition.
        final int index = position;

        // A lone item is shown open with no expand icon, and its title no longer toggles it. In a
        // longer list each bind starts collapsed with the info button hidden, which is also how a
        // previously open row is closed when it is rebound.
        if (callInfoWrapperList.size() == 1) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.GONE);
            holder.titleLayout.setEnabled(false);
        } else {
            holder.collapse();
            holder.infoBtn.setVisibility(View.INVISIBLE);
            holder.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_plus_green_16dp));
        }

        holder.infoBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApplicationContext.applicationHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Boast boast = Boast.makeCustomToast(CToast.makeText(context, callInfoWrapper.callInfo.Hint, Toast.LENGTH_LONG));
                                        boast.show();
                                    }
                                });
                    }
                }
        );

        holder.titleLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a row first rebinds the row at lastOpenPosition, whose bind
                        // collapses it. It then expands this row, shows its hint toast and records
                        // its position. Example: row 2 is open and row 4 is tapped, so row 2 is
                        // rebound collapsed and lastOpenPosition becomes 4.
                        if (!isLocked) {
                            if (holder.detailLayout.getVisibility() != View.VISIBLE) {
                                if (lastOpenPosition != -1)
                                    notifyItemChanged(lastOpenPosition);
                                holder.expand();
                                holder.infoBtn.setVisibility(View.VISIBLE);
                                Boast boast = Boast.makeCustomToast(CToast.makeText(context, callInfoWrapper.callInfo.Hint, Toast.LENGTH_LONG));
                                boast.show();
                                holder.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_minus_red_16dp));
                                lastOpenPosition = index;
                            } else {
                                // A row is only closed when some position is recorded; tapping the
                                // open row resets lastOpenPosition to -1.
                                if (lastOpenPosition != -1) {

                                    holder.collapse();
                                    holder.infoBtn.setVisibility(View.INVISIBLE);
                                    holder.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_plus_green_16dp));
                                    lastOpenPosition = -1;
                                }
                            }
                        }
                    }
                }
        );

        // A positive amount becomes Persian digits joined to the unit name by a zero-width
        // non-joiner, and zero or less shows the free label. A missing price shows the unknown
        // label in light gray. The chat branch below appends to this text, so it must be set
        // first.
        if (callInfoWrapper.callInfo.Price != null) {
            if (callInfoWrapper.callInfo.Price.Price > 0)
            holder.itemPriceView.setText(String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(callInfoWrapper.callInfo.Price.Price)), callInfoWrapper.callInfo.Price.UnitName));
            else
                holder.itemPriceView.setText("رایگان");
        } else {
            holder.itemPriceView.setText("نامشخص");
            holder.itemPriceView.setTextColor(0xffeeeeee);
        }

        if (holder instanceof PhoneCallInfoViewHolder) {

            final PhoneCallInfo phoneCallInfo = ((PhoneCallInfo) callInfoWrapper.callInfo);
            final PhoneCallInfoViewHolder viewHolder = (PhoneCallInfoViewHolder) holder;

            // first set charge info and disable call button (if necessary)
            // next add logic to call button depending on call in or call out button

            if (phoneCallInfo.MaxCallTime > 0) {
                // With credit left the call button is enabled. Above 60 a fixed message is shown;
                // otherwise the value goes into the message and its digits are turned into Persian
                // ones. Example: 45 gives the 45-minute message, and 90 gives the fixed one.
                viewHolder.btnCall.setEnabled(true);
                viewHolder.btnCallTxt.setTextColor(ContextCompat.getColor(context, R.color.settingsMainColor));
                if (phoneCallInfo.MaxCallTime > 60)
                    viewHolder.txtMaxCallTime.setText(Utils.persianNumbers("با اعتبار فعلی می‌توانید بیش از ۱ ساعت مشاوره بگیرید."));
                else
                    viewHolder.txtMaxCallTime.setText(Utils.persianNumbers("با اعتبار فعلی می‌توانید " + phoneCallInfo.MaxCallTime + "دقیقه مشاوره بگیرید."));
            } else {
                // Zero or negative credit disables the call button and grays its label.
                viewHolder.txtMaxCallTime.setText("اعتبار شما برای دریافت مشاوره کافی نیست، لطفا حساب خود را شارژ کنید.");
                viewHolder.btnCall.setEnabled(false);
                viewHolder.btnCallTxt.setTextColor(0xffcccccc);
            }

            // The label and listener are reset on every bind because a branch below retitles this
            // same button for the time table.
            viewHolder.chargeAccountBtn.setText("شارژ حساب");
            viewHolder.btnCall.setVisibility(View.VISIBLE);
            viewHolder.chargeAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLocked) {
                        onItemElementClickListener.requestToChargeButtonClicked();
                    }
                }
            });

            if (viewHolder instanceof CallInInfoViewHolder) {

                final CallInInfoViewHolder vh = (CallInInfoViewHolder)viewHolder;

                // A fresh dots drawable is made on each bind; the call listener captures it and
                // animates it while the request is pending.
                final TypingDotsDrawable typingDotsDrawable = new TypingDotsDrawable(ContextCompat.getColor(context, R.color.appMainColor));

                // isSucceeded picks the visible part. A fresh or failed row shows the number field
                // and call button with the default request label and no dots. A succeeded row
                // shows only the info layout.
                if (!callInfoWrapper.isSucceeded) {
                    vh.callInfoLayout.setVisibility(View.GONE);
                    vh.callActionsLayout.setVisibility(View.VISIBLE);
                    typingDotsDrawable.stop();
                    vh.btnCallTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    vh.btnCallTxt.setText(R.string.requestToCall);
                } else {
                    vh.callInfoLayout.setVisibility(View.VISIBLE);
                    vh.callActionsLayout.setVisibility(View.GONE);
                }

                // The number list fills both the field and its suggestion list. With fewer than
                // two entries the drop-down is turned off, and with two or more it gets the
                // spinner arrow.
                if (phoneCallInfo.UserPhoneNumbers != null
                        && !phoneCallInfo.UserPhoneNumbers.isEmpty()) {

                    // The first number is the default, and the cursor is placed after its last
                    // character.
                    String defaultPhoneNumber = phoneCallInfo.UserPhoneNumbers.get(0);

                    if (defaultPhoneNumber != null && !defaultPhoneNumber.isEmpty()) {
                        vh.editPhoneNumber.setText(defaultPhoneNumber);
                        vh.editPhoneNumber.setSelection(defaultPhoneNumber.length());
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_list_item_1,
                                phoneCallInfo.UserPhoneNumbers);
                        vh.editPhoneNumber.setAdapter(adapter);
                    } else {
                        // An empty or null first entry clears the field and gives the drop-down an
                        // empty list.
                        vh.editPhoneNumber.setText("");
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_list_item_1,
                                new ArrayList<String>());
                        vh.editPhoneNumber.setAdapter(adapter);
                    }

                    if (phoneCallInfo.UserPhoneNumbers.size() < 2) {
                        vh.editPhoneNumber.disableDropDown();
                    } else {
                        vh.editPhoneNumber.enableDropDown();
                        vh.editPhoneNumber.setDropDownDrawable(ContextCompat.getDrawable(context, R.drawable.ic_spinner_dropdown_24dp));
                    }


                } else {
                    // With no numbers at all the field's text is not touched here, and only the
                    // drop-down is turned off.
                    vh.editPhoneNumber.disableDropDown();
                }

                if (phoneCallInfo.CanCall) {


                    vh.btnCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isLocked) {
                                // Every non-digit is removed before the request, so "12 34-56"
                                // becomes "123456". An empty result only shows a prompt toast and
                                // takes no lock.
                                String phoneNumber = vh.editPhoneNumber.getText().toString().trim().replaceAll("[^\\d]", "");
                                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                    // The lock holds off every other row's actions until
                                    // performCallSucceeded or performCallFailed clears it.
                                    isLocked = true;
                                    // The row is remembered so the result callbacks can mark and
                                    // rebind it. Until then its label shows the calling text with
                                    // animated dots.
                                    currentActiveCallInfo = callInfoWrapper;
                                    onItemElementClickListener.requestToCallButtonClicked(callInfoWrapper.callInfo.RefId, phoneNumber);
                                    vh.btnCallTxt.setText(R.string.isCalling);
                                    vh.btnCallTxt.setCompoundDrawablesWithIntrinsicBounds(typingDotsDrawable, null, null, null);
                                    typingDotsDrawable.start();
                                } else {
                                    Toast.makeText(context, "شماره تماس را وارد نمایید.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    // When the user cannot call now, the charge button is reused to open the time
                    // table, and the call button's listener is cleared in this bind.
                    vh.btnCall.setOnClickListener(null);
                    // The same button takes a second meaning here: it opens the time table instead
                    // of charging.
                    vh.chargeAccountBtn.setText("مشاهده جدول زمانی");
                    vh.chargeAccountBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isLocked) {

                                onItemElementClickListener.showTimeTableButtonClicked();
                            }
                        }
                    });
                }
            } else {
                // call out view holder
                final CallOutInfoViewHolder vh = (CallOutInfoViewHolder) viewHolder;

                // The number to dial is shown as given, and the distinct id is shown with Persian
                // digits.
                vh.phoneNumber.setText(phoneCallInfo.HumanPhoneNumber);
                vh.distinctId.setText(Utils.persianNumbers(phoneCallInfo.DistinctId));

                // Without credit the number, the id and their titles are hidden. With credit they
                // are shown, with the id on one line.
                if (phoneCallInfo.MaxCallTime <= 0) {
                    // has no credit
                    vh.phoneNumberTitle.setVisibility(View.GONE);
                    vh.distinctIdTitle.setVisibility(View.GONE);
                    vh.phoneNumber.setVisibility(View.GONE);
                    vh.distinctId.setMaxLines(4);
                    vh.distinctId.setVisibility(View.GONE);

                } else {
                    vh.phoneNumberTitle.setVisibility(View.VISIBLE);
                    vh.distinctIdTitle.setVisibility(View.VISIBLE);
                    vh.phoneNumber.setVisibility(View.VISIBLE);
                    vh.distinctId.setMaxLines(1);
                    vh.distinctId.setVisibility(View.VISIBLE);

                }

                // The dial intent is built once per bind. If no installed app can handle
                // ACTION_DIAL, the call button is hidden instead of wired.
                if (phoneCallInfo.CanCall && phoneCallInfo.PhoneNumber != null) {

                    Intent i = new Intent(Intent.ACTION_DIAL);
                    String p = "tel:" + phoneCallInfo.PhoneNumber;
                    i.setData(Uri.parse(p));

                    if (i.resolveActivity(context.getPackageManager()) != null) {

                        final Intent intent = i;

                        vh.btnCall.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isLocked) {
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; this code places no call itself.
                                            isLocked = true;
                                            context.startActivity(intent);
                                            isLocked = false;
                                        }

                                    }
                                }
                        );
                    } else {
                        vh.btnCall.setVisibility(View.GONE);
                    }

                } else {

                    // When calling is not possible, a bare tel: intent tests whether any dialer
                    // exists. If one does, the button stays visible but disabled and gray; if not,
                    // it is hidden. The hint then replaces the id text, with up to four lines.
                    if (new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:")).resolveActivity(context.getPackageManager()) != null) {
                        vh.btnCall.setEnabled(false);
                        vh.btnCallTxt.setTextColor(0xffcccccc);
                    }else{
                        vh.btnCall.setVisibility(View.GONE);
                    }

                    vh.phoneNumberTitle.setVisibility(View.GONE);
                    vh.distinctIdTitle.setVisibility(View.GONE);
                    vh.phoneNumber.setVisibility(View.GONE);
                    vh.distinctId.setText(callInfoWrapper.callInfo.Hint);
                    vh.distinctId.setMaxLines(4);

                    vh.chargeAccountBtn.setText("مشاهده جدول زمانی");
                    vh.chargeAccountBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isLocked) {
                                onItemElementClickListener.showTimeTableButtonClicked();
                            }
                        }
                    });

                }
            }

        } else if (holder instanceof ChatInfoViewHolder) {
            // Chat info
            final ChatInfoViewHolder viewHolder = (ChatInfoViewHolder) holder;
            // Safe to cast because only a ChatInfo item maps to CHAT_VIEW.
            final ChatInfo chatInfo = ((ChatInfo) callInfoWrapper.callInfo);

            viewHolder.hintView.setText(chatInfo.Hint);

            // A purchased chat gets a suffix added to the price text set above and the enter
            // label. Otherwise the button reads buy.
            if (chatInfo.IsPurchased) {
                viewHolder.itemPriceView.setText(String.format("%s (خریداری شده)", viewHolder.itemPriceView.getText().toString()));
                viewHolder.enterBtn.setText("ورود");
            } else {
                viewHolder.enterBtn.setText("خرید");
            }

            // CanChat only changes the button's color. The click below is forwarded either way and
            // is not checked against isLocked.
            if (!chatInfo.CanChat) {
                viewHolder.enterBtn.setTextColor(0xffcccccc);
            } else {
                viewHolder.enterBtn.setTextColor(ContextCompat.getColor(context, R.color.settingsMainColor));
            }

            viewHolder.enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onItemElementClickListener.enterButtonClicked(chatInfo.RefId);
                }
            });


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Method 2 maps to call in and Method 1 to call out, while a ChatInfo maps to chat. Any
        // other item falls back to the base type, which onCreateViewHolder inflates as a chat row.
        CallInfo callInfo = callInfoWrapperList.get(position).callInfo;
        if (callInfo instanceof PhoneCallInfo) {
            PhoneCallInfo phoneCallInfo = (PhoneCallInfo) callInfo;
            // method 2 is call in, method 1 is call out
            if (phoneCallInfo.Method == 2)
                return CALL_IN_VIEW;
            else if (phoneCallInfo.Method == 1)
                return CALL_OUT_VIEW;
        } else if (callInfo instanceof ChatInfo)
            return CHAT_VIEW;
        return super.getItemViewType(position);
    }

    @Override
    public CallInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CallInfoViewHolder callInfoViewHolder;
        View v;

        if (i==CALL_IN_VIEW) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.consultation_call_in_info_list_item, viewGroup, false);
            callInfoViewHolder = new CallInInfoViewHolder(v);
        } else if (i == CALL_OUT_VIEW) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.consultation_call_out_info_list_item, viewGroup, false);
            callInfoViewHolder = new CallOutInfoViewHolder(v);
        } else {
            // Chat view
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.consultation_chat_info_layout, viewGroup, false);
            callInfoViewHolder = new ChatInfoViewHolder(v);
        }
        return callInfoViewHolder;
    }


    /**
     * Marks the pending row as not succeeded and rebinds it, which restores its call button and
     * default label. notifyItemChanged only schedules the rebind, so when it runs the fields below
     * are already cleared and the bind computes isLocked as false.
     */
    public void performCallFailed() {
        if (currentActiveCallInfo != null) {
            currentActiveCallInfo.isSucceeded = false;
            // indexOf finds the same wrapper object, since CallInfoWrapper does not override
            // equals.
            final int index = callInfoWrapperList.indexOf(currentActiveCallInfo);
            notifyItemChanged(index);
        }
        isLocked = false;
        currentActiveCallInfo = null;
    }

    /**
     * Works like performCallFailed but stores success, so the rebound call-in row shows its info
     * layout instead of the actions. Called with nothing pending, either method only clears the
     * lock.
     */
    public void performCallSucceeded() {
        if (currentActiveCallInfo != null) {
            currentActiveCallInfo.isSucceeded = true;
            final int index = callInfoWrapperList.indexOf(currentActiveCallInfo);
            notifyItemChanged(index);
        }
        isLocked = false;
        currentActiveCallInfo = null;
    }

    /**
     * Pairs an item with the result of its last call request; isSucceeded decides which part of a
     * call-in row is shown on bind.
     */
    public static class CallInfoWrapper {
        public boolean isSucceeded = false;
        public CallInfo callInfo;

        public CallInfoWrapper(boolean isSucceeded, CallInfo callInfo) {
            this.callInfo = callInfo;
            this.isSucceeded = isSucceeded;
        }
    }

    /**
     * Looks up the views that all three layouts share: title, expand icon, info button, price and
     * the detail area.
     */
    static class CallInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView expandIcon;
        TextView title;
        View titleLayout;
        View infoBtn;
        TextView itemPriceView;
        View detailLayout;

        CallInfoViewHolder(View itemView) {
            super(itemView);
            expandIcon = (ImageView) itemView.findViewById(R.id.expandIcon);
            title = ((TextView) itemView.findViewById(R.id.consultation_title));
            titleLayout = itemView.findViewById(R.id.titleLayout);
            infoBtn = itemView.findViewById(R.id.infoBtn);
            itemPriceView = (TextView) itemView.findViewById(R.id.itemPrice);
            detailLayout = itemView.findViewById(R.id.detailLayout);
        }

        /**
         * expand and collapse hand the showing and hiding of detailLayout to AndroidUtilities.
         */
        void expand() {
            AndroidUtilities.expandView(detailLayout);
        }

        void collapse() {
            AndroidUtilities.collapseView(detailLayout);
        }

    }

    /**
     * Adds the call button, its label, the charge button and the credit message, which both phone
     * layouts use.
     */
    static class PhoneCallInfoViewHolder extends CallInfoViewHolder {

        View btnCall;
        TextView btnCallTxt;
        TextView chargeAccountBtn;
        TextView txtMaxCallTime;

        private PhoneCallInfoViewHolder(View itemView) {
            super(itemView);
            btnCall = itemView.findViewById(R.id.btnCall);
            btnCallTxt = (TextView) itemView.findViewById(R.id.btnCallTxt);
            chargeAccountBtn = (TextView) itemView.findViewById(R.id.chargeAccountBtn);
            txtMaxCallTime = (TextView) itemView.findViewById(R.id.txtMaxCallTime);

        }
    }

    private static class CallInInfoViewHolder extends PhoneCallInfoViewHolder {

        EditSpinner editPhoneNumber;
        private TextView callInfoLayout;
        private ViewGroup callActionsLayout;

        final TypingDotsDrawable typingDotsDrawable;

        /**
         * The info layout starts hidden and the actions start visible. Bind sets them from
         * isSucceeded.
         */
        private CallInInfoViewHolder(View itemView) {
            super(itemView);
            editPhoneNumber = (EditSpinner) itemView.findViewById(R.id.editPhoneNumber);
            callInfoLayout = (TextView) itemView.findViewById(R.id.callInfoLayout);
            callActionsLayout = (ViewGroup) itemView.findViewById(R.id.callActionsLayout);
            callInfoLayout.setVisibility(View.GONE);
            callActionsLayout.setVisibility(View.VISIBLE);

            typingDotsDrawable = new TypingDotsDrawable(ContextCompat.getColor(itemView.getContext(), R.color.appMainColor));
        }
    }

    /**
     * Adds the number to dial and its distinct id, each with a title view that is hidden together
     * with it.
     */
    private static class CallOutInfoViewHolder extends PhoneCallInfoViewHolder {

        TextView phoneNumber;
        TextView distinctId;
        View phoneNumberTitle;
        View distinctIdTitle;

        private CallOutInfoViewHolder(View itemView) {
            super(itemView);
            phoneNumber = (TextView) itemView.findViewById(R.id.phoneNumber);
            distinctId = (TextView) itemView.findViewById(R.id.distinctId);
            phoneNumberTitle = itemView.findViewById(R.id.phoneNumberTitle);
            distinctIdTitle = itemView.findViewById(R.id.distinctIdTitle);
        }
    }

    /**
     * Adds the chat hint and the button that reads enter or buy.
     */
    private static class ChatInfoViewHolder extends CallInfoViewHolder {

        TextView hintView;
        TextView enterBtn;

        ChatInfoViewHolder(View itemView) {
            super(itemView);
            hintView = (TextView) itemView.findViewById(R.id.hint);
            enterBtn = (TextView) itemView.findViewById(R.id.enterBtn);
        }
    }

}
