/*
 * Edits the children and pregnancy part of one user's profile. A background load fetches the
 * profile and the server time. It then fills three check boxes, a last-period date and one row per
 * child, and attaches listeners that keep the boxes consistent with each other. Child rows are
 * created, updated and deleted on the server at once, each through its own dialog and task. The
 * three flags and the last-period date are sent together only when Done is pressed and isChanged
 * finds a difference. Cancel, Done and the load-failure exit all leave through finishEdit, which
 * broadcasts a profile when given one.
 */
package com.talnebex.manmamanam.content.android.module.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.calendar.dateutil.PersianCalendar;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.widget.PersianDatePicker;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.ChildrenInfo;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.service.ChildService;
import com.talnebex.manmamanam.content.service.ServerInfoService;
import com.talnebex.manmamanam.content.service.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that reads a "USER_TO_SHOW" long from its arguments. It keeps its working state in the
 * fields below, which the tasks, dialogs and button handlers read and write on the main thread.
 */
public class ChildInfoEditFragment extends StandardFragment
{

    /**
     * Id of the profile being edited. It is used for the load, for the retry after a failed load,
     * and as both UserId values in the update.
     */
    private long userID;
    private ChildService childService;
    private ServerInfoService serverService;
    private UserService userService;
    /**
     * Rebuilt on every Done press. Only UserId, User.UserId and ChildrenInfo are filled before it
     * is sent.
     */
    private UserProfile updatedUser;
    /**
     * Profile as loaded from the server. It is the baseline for isChanged, and it is broadcast
     * unchanged when Done finds nothing to save. It stays null until a load succeeds.
     */
    private UserProfile storedUser;
    /**
     * Reference "now" for the date pickers' year bounds and for the last-period day count. It
     * starts at NTP time and is moved to server time after the load.
     */
    private PersianCalendar persianCurrentDate;
    private CheckBox isDecideToPregnant;
    private CheckBox hasChild;
    private CheckBox isPregnant;
    /**
     * Working copy of the children. It stays null unless the loaded profile has ChildrenInfo. Add
     * and delete change it only after the server call succeeds, and Done sends a copy of it.
     */
    private List<Child> myChildList;
    /**
     * Chosen last-period date. It comes from the loaded profile or from an accepted SetDateDialog,
     * and it stays null when neither supplies one.
     */
    private Date lastPeriodDate;
    private LinearLayout childContainer;
    private LinearLayout addChildContainer;
    private TextView showLastPeriodTime;
    /**
     * Reassigned by every addChildView call, so this and childName point at the views of the row
     * added last, or are null before any row exists.
     */
    private TextView childrenBirthDate;
    private TextView childName;
    private ImageView editLastPeriodTime;
    private LinearLayout weekContainer;
    /**
     * Set after any successful server add, edit or delete of a child. It makes isChanged true even
     * when the three boxes and the date match the stored profile.
     */
    private boolean childListEdited = false;
    private View rootView;

    /**
     * Services are fetched once from the application-wide registry at construction, before any
     * view exists.
     */
    public ChildInfoEditFragment()
    {
        childService = ApplicationContext.getInstance().getService(ChildService.class);
        serverService = ApplicationContext.getInstance().getService(ServerInfoService.class);
        userService = ApplicationContext.getInstance().getService(UserService.class);
    }


    /**
     * Only carried across saved instance state by onSaveInstanceState and onCreateView.
     */
    private Uri mImageUri;

    /**
     * Writes under the same keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putLong("USER_TO_SHOW", userID);
        if (mImageUri != null)
            outState.putParcelable("IMAGE_URI", mImageUri);
    }

    /**
     * Restores userID, binds the views and attaches the first listeners. It then starts
     * GetProfileTask; most data-dependent wiring happens in that task's onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments must be present and hold the id. A saved state, when there is one, overrides
        // the value read here.
        userID = this.getArguments().getLong("USER_TO_SHOW");

        if (savedInstanceState != null) {
            userID = savedInstanceState.getLong("USER_TO_SHOW");
            mImageUri = savedInstanceState.getParcelable("IMAGE_URI");
        }
        rootView = inflater.inflate(R.layout.fragment_child_info_edit, container, false);
        isDecideToPregnant = (CheckBox) rootView.findViewById(R.id.isDecideToPregnant);
        isPregnant = (CheckBox) rootView.findViewById(R.id.isPregnant);
        hasChild = (CheckBox) rootView.findViewById(R.id.hasChild);
        showLastPeriodTime = (TextView) rootView.findViewById(R.id.showLastPeriodTime);
        editLastPeriodTime = (ImageView) rootView.findViewById(R.id.editLastPeriodTime);
        weekContainer = (LinearLayout) rootView.findViewById(R.id.weekContainer);
        ImageView addRowImage = (ImageView) rootView.findViewById(R.id.addRow);
        childContainer = (LinearLayout) rootView.findViewById(R.id.childContainer);
        addChildContainer = (LinearLayout) rootView.findViewById(R.id.addChildContainer);

        // Gives the dialogs a usable date before the server time arrives.
        // GetProfileTask.onPostExecute resets it.
        persianCurrentDate = new PersianCalendar(ApplicationContext.getInstance().getNTPTime());
        // These checks see only the layout's default states, because profile values are applied
        // later through setChecked and the listeners.
        if (isDecideToPregnant.isChecked()) {
            isPregnant.setChecked(false);
            isPregnant.setEnabled(false);
            weekContainer.setVisibility(View.VISIBLE);
        } else if (isPregnant.isChecked()) {
            weekContainer.setVisibility(View.GONE);
            isDecideToPregnant.setChecked(false);
            isDecideToPregnant.setEnabled(false);
        }

        if (hasChild.isChecked()) {
            addChildContainer.setVisibility(View.VISIBLE);
        } else{
            addChildContainer.setVisibility(View.GONE);
        }

        // Any change of this box clears isPregnant. Checking it disables isPregnant, and
        // unchecking re-enables it, so the two cannot both be chosen by the user.
        isDecideToPregnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isPregnant.setChecked(false);
                    isPregnant.setEnabled(!isChecked);
            }
        });
        // Interim listener that mirrors the one above and also shows the week area. GetProfileTask
        // replaces it once the profile is loaded.
        isPregnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isDecideToPregnant.setChecked(false);
                    isDecideToPregnant.setEnabled(!isChecked);
                if (isChecked) {
                    weekContainer.setVisibility(View.VISIBLE);
                } else {
                    weekContainer.setVisibility(View.GONE);
                }
            }
        });

        // Opens the dialog in add mode. The new child is built from the dialog's own inputs and
        // sent through addChild.
        addRowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditChildInfoDialog dialog = new EditChildInfoDialog(getActivity(), childrenBirthDate,childName, "اطلاعات فرزندان");
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // Runs before the buttons below are wired. The buttons rely on storedUser, which is only
        // set when this load succeeds.
        new GetProfileTask().execute(userID);

        // Cancel asks for confirmation only when isChanged reports a difference. Either way it
        // passes null, so no profile is broadcast. Child edits already saved on the server are not
        // undone.
        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChanged()) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_warning_sign_48dp)
                            .setTitle("توجه")
                            .setMessage("تغییرات شما از بین خواهد رفت. آیا مطمئنید؟")
                            .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishEdit(null);
                                }
                            }).setNegativeButton("خیر", null).show();
                }
                else
                    finishEdit(null);
            }
        });
        // Done sends the flags and date only when something differs. Otherwise it broadcasts the
        // stored profile without a request.
        rootView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first, so a second tap cannot start another update while this one runs.
                rootView.findViewById(R.id.btnDone).setEnabled(false);
                updatedUser = new UserProfile();
                updatedUser.UserId = userID;
                updatedUser.User = new User();
                updatedUser.User.UserId = userID;
                if (isChanged()) {
                    if (updatedUser.ChildrenInfo == null) {
                        updatedUser.ChildrenInfo = new ChildrenInfo();
                    }
                    updatedUser.ChildrenInfo.hasKids = hasChild.isChecked();
                    updatedUser.ChildrenInfo.wantsToHaveKids = isDecideToPregnant.isChecked();
                    updatedUser.ChildrenInfo.isPregnant = isPregnant.isChecked();
                    updatedUser.ChildrenInfo.setLastPeriodDate(lastPeriodDate);
                    // A new list, so later changes to myChildList do not alter the profile being
                    // sent.
                    updatedUser.ChildrenInfo.Children = new ArrayList<>(myChildList);
                    new CAsyncTask<UserProfile, Void, UserProfile>() {
                        ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            // The dialog is created only once per task instance. It is not
                            // cancelable, which blocks the screen until onPostExecute.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("لطفا شکیبا باشید ...");
                                progressDialog.show();
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setCancelable(false);
                            }
                        }

                        @Override
                        protected UserProfile doInBackground(UserProfile... params) {
                            UserProfile userUpdated = params[0];
                            // A null result reaches finishEdit, which then skips the broadcast but
                            // still leaves the screen.
                            return userService.updateProfileInfo(userUpdated);
                        }

                        @Override
                        protected void onPostExecute(UserProfile userUpdatedServer) {
                            // Dismissed only while attached and still shown, so a dialog closed with
                            // its window is not dismissed twice.
                            if (isAdded() && progressDialog.isShowing())
                                progressDialog.dismiss();
                            finishEdit(userUpdatedServer);
                        }
                    }.execute(updatedUser);
                } else
                    finishEdit(storedUser);
            }
        });
        return rootView;
    }

    /**
     * True when the last-period date differs by Utils.isEqualsDateOnly, when any box differs from
     * the stored flags, or when a child was changed. For example, if the profile loaded with
     * isPregnant false and the user checks it, the result is true. It reads
     * storedUser.getChildrenInfo(), so it needs a completed load.
     */
    private boolean isChanged() {
        return (!Utils.isEqualsDateOnly(lastPeriodDate, storedUser.getChildrenInfo().getLastPeriodDate())) ||
                (hasChild.isChecked() != storedUser.getChildrenInfo().hasKids) ||
                isDecideToPregnant.isChecked() != storedUser.getChildrenInfo().wantsToHaveKids ||
                isPregnant.isChecked() != storedUser.getChildrenInfo().isPregnant ||
                childListEdited;
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it hides the keyboard of the focused
     * view and broadcasts profileDidUpdated only for a non-null profile. It then leaves through
     * the activity's back handling.
     */
    private void finishEdit(UserProfile updatedUser) {
        if(!isAdded())
            return;
        FragmentActivity activity = getActivity();
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (updatedUser != null)
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.profileDidUpdated, updatedUser);
        activity.onBackPressed();
    }

    /**
     * Loads the profile and the server time off the main thread. On failure it offers a retry or
     * an exit. On success it stores the profile, swaps in the data-aware listeners and fills the
     * views.
     */
    private class GetProfileTask extends CAsyncTask<Long, Void, UserProfile> {
        UserProfile user;
        long serverTime;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("لطفا شکیبا باشید ...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected UserProfile doInBackground(Long... params) {
            user = userService.loadProfile(params[0]);
            // A zero here is treated below as a failed load, the same as a null profile.
            serverTime = serverService.getCurrentDate();
            return user;
        }

        @Override
        protected void onPostExecute(final UserProfile user) {
            // Recorded before the attach check, so the time is kept even when the fragment is
            // gone.
            ApplicationContext.getInstance().setServerTime(serverTime);
            if(getActivity() == null || !isAdded()) {
                Log.w("ProfileEdit", "Activity is null.");
                return;
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The retry starts a fresh task for the same userID. The exit goes through finishEdit
            // with no broadcast.
            if (serverTime == 0 || user == null) {
                String message = "اطلاعات کاربری از سرور دریافت نشد.";
                new AlertDialog.Builder(getActivity())
                        .setTitle("خطا در برقراری ارتباط")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new GetProfileTask().execute(userID);
                            }
                        })
                        .setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishEdit(null);
                            }
                        }).show();
            } else {
                // Moves the picker bounds and the SetDateDialog day count onto the server's clock.
                // This value does not advance afterward.
                persianCurrentDate.setTimeInMillis(ApplicationContext.getInstance().getServerTime());
                storedUser = user;
                // Replaces the interim listener. When the box is checked and the loaded profile
                // has no last-period date, it asks for one. It checks the captured profile's date,
                // not lastPeriodDate.
                isPregnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            isDecideToPregnant.setChecked(false);
                            isDecideToPregnant.setEnabled(!isChecked);
                        if (isChecked) {
                            if (user.getChildrenInfo() != null) {
                                if (user.getChildrenInfo().getLastPeriodDate() != null)
                                    weekContainer.setVisibility(View.VISIBLE);
                                else{
                                    // The date dialog opens at server time. Accepting a valid date
                                    // sets lastPeriodDate and shows the week area.
                                    SetDateDialog dialog = new SetDateDialog(getActivity(), new Date(ApplicationContext.getInstance().getServerTime()),false);
                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling the date dialog unchecks the box. That
                                            // re-enters this listener with isChecked false, which
                                            // hides the week area.
                                            isPregnant.setChecked(false);
                                        }
                                    });
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }
                            } else {
                                weekContainer.setVisibility(View.GONE);
                            }
                        } else {
                            weekContainer.setVisibility(View.GONE);
                        }
                    }
                });

                // While myChildList is null this listener does nothing. That is the case during
                // the setChecked call below, because the list is assigned after it.
                hasChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (myChildList != null)
                        {
                            // Checking the box with no children opens the add dialog.
                            if (isChecked && myChildList.isEmpty()) {
                                EditChildInfoDialog dialog = new EditChildInfoDialog(getActivity(), childrenBirthDate, childName, "ورود اطلاعات فرزندان");
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            } else if (!myChildList.isEmpty()) {
                                // With at least one child the box is forced back to checked, so it
                                // cannot be cleared while rows exist.
                                hasChild.setChecked(true);
                                addChildContainer.setVisibility(View.VISIBLE);
                            }
                            else if (!isChecked && myChildList.isEmpty()){
                                addChildContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                // Without ChildrenInfo the boxes keep their layout defaults and myChildList stays
                // null.
                if (user.getChildrenInfo() != null){
                    hasChild.setChecked(user.getChildrenInfo().hasKids());
                    // These setChecked calls run the listeners above. Checking isPregnant for a
                    // profile with no last-period date opens the date dialog at once.
                    isPregnant.setChecked(user.getChildrenInfo().isPregnant());
                    isDecideToPregnant.setChecked(user.getChildrenInfo().wantsToHaveKids());
                    myChildList = new ArrayList<>(user.getChildrenInfo().getChildren());

                    // When the profile has no date, lastPeriodDate stays null and the edit icon
                    // gets no listener here. SetDateDialog attaches one after a date is accepted.
                    if (user.getChildrenInfo().getLastPeriodDate() !=null) {
                        lastPeriodDate = user.getChildrenInfo().getLastPeriodDate();
                        showLastPeriodTime.setText(Utils.getSimpleDate(lastPeriodDate));
                        editLastPeriodTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reopens at the currently chosen date.
                                SetDateDialog dialog = new SetDateDialog(getActivity(), lastPeriodDate, false);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                        });
                    }

                    if (myChildList != null && !myChildList.isEmpty()) {
                        // Rows are rebuilt from scratch from the loaded list. Each addChildView
                        // call also checks hasChild and shows the child area.
                        childContainer.removeAllViews();
                        for(Child child: myChildList) {
                            hasChild.setChecked(true);
                            addChildContainer.setVisibility(View.VISIBLE);
                            addChildView(child,getContext());
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one child row, shows the child's birth date and name, and appends the row to
     * childContainer. It wires the remove and edit actions to this child and returns the row, so
     * addChild can restyle it.
     */
    private View addChildView(final Child child, Context context)
    {
        final View tx = LayoutInflater.from(context).inflate(R.layout.show_child_row, null);
        // When this changes the box, the hasChild listener runs with the list as it is at that
        // moment.
        hasChild.setChecked(true);
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        tx.setLayoutParams(params);
        final RelativeLayout container = (RelativeLayout) tx.findViewById(R.id.showChildContainer);
        childrenBirthDate = (TextView) tx.findViewById(R.id.childrenbirthdate);
        childName = (TextView) tx.findViewById(R.id.childName);
        View removeRow = tx.findViewById(R.id.removeRow);
        addChildContainer.setVisibility(View.VISIBLE);

        childrenBirthDate.setText(Utils.getSimpleDate(child.getBirthDate()));
        childName.setText(child.getName());
        // The id is one more than the current row count. For example, with two rows present the
        // new row gets 3.
        tx.setId(childContainer.getChildCount()+1);
        childContainer.addView(tx);

        removeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the child instance captured for this row.
                deleteChild(child,tx);
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit the text views of this row, not the last added one
                EditChildInfoDialog dialog= new EditChildInfoDialog(getActivity(), child,
                        (TextView) tx.findViewById(R.id.childrenbirthdate), (TextView) tx.findViewById(R.id.childName), "ویرایش",container);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        return tx;
    }

    /**
     * Shows the row's progress indicator and disables its controls while the server deletes the
     * child. On success it removes the row and the list entry and marks the list edited. On
     * failure the row stays with its controls disabled and the remove button invisible.
     */
    private void deleteChild(final Child child, final View tx) {
        new CAsyncTask<Child, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tx.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                tx.findViewById(R.id.showChildContainer).setEnabled(false);
                ImageView rmBtn = (ImageView) tx.findViewById(R.id.removeRow);
                rmBtn.setEnabled(false);
                rmBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            protected Boolean doInBackground(Child... params) {
                Child childToDel = params[0];
                return childService.deleteChild(childToDel);
            }

            @Override
            protected void onPostExecute(Boolean isDeleted)
            {
                super.onPostExecute(isDeleted);
                if (getActivity() == null || !isAdded()) {
                    Log.w("ProfileEdit", "Activity is null.");
                    return;
                }
                tx.findViewById(R.id.progress).setVisibility(View.GONE);
                if (isDeleted) {
                    childContainer.removeView(tx);
                    // Removes by equals, using the same child instance the row was built with.
                    myChildList.remove(child);
                    childListEdited = true;
                }
                // Runs even when the delete failed. Once the list is empty, hasChild is cleared
                // and the child area is hidden.
                if (myChildList.isEmpty()) {
                    hasChild.setChecked(false);
                    addChildContainer.setVisibility(View.GONE);
                }
            }
        }.execute(child);
    }

    /**
     * Adds the row at once, greyed and disabled, then creates the child on the server. On success
     * the server's returned child goes into myChildList, and the row is re-enabled with its
     * listeners rewired to that returned child. On a null result the row stays grey and disabled,
     * and the list is unchanged.
     */
    private void addChild(final Child child, final Context context){
        new CAsyncTask<Child, Void, Child>() {
            View lv;
            @Override
            protected void onPreExecute() {
                // The listeners set inside addChildView refer to the unsaved input child.
                // onPostExecute replaces both of them.
                lv = addChildView(child,context);
                lv.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                lv.findViewById(R.id.showChildContainer).setEnabled(false);
                lv.findViewById(R.id.removeRow).setEnabled(false);
                super.onPreExecute();
            }

            @Override
            protected Child doInBackground(Child... params) {
                return childService.createChild(params[0]);
            }

            @Override
            protected void onPostExecute(final Child c){
                super.onPostExecute(c);
                if (getActivity() == null || !isAdded()) {
                    Log.w("ProfileEdit", "Activity is null.");
                    return;
                }
                if (c!=null) {
                    // Stores the server's copy, not the input, so later edits and deletes send
                    // what the server returned.
                    myChildList.add(c);
                    childListEdited = true;
                    lv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    final RelativeLayout container = (RelativeLayout) lv.findViewById(R.id.showChildContainer);
                    container.setEnabled(true);
                    ImageView removeBtn = (ImageView) lv.findViewById(R.id.removeRow);
                    removeBtn.setEnabled(true);
                    removeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteChild(c,lv);
                        }
                    });

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditChildInfoDialog dialog= new EditChildInfoDialog(getActivity(), c,
                                    (TextView) lv.findViewById(R.id.childrenbirthdate), (TextView) lv.findViewById(R.id.childName), "ویرایش",container);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    });
                }
            }
        }.execute(child);
    }

    /**
     * Greys the row and sends the update. On success the row's text shows the server's returned
     * values, and editedChild's name, birth date and gender are copied into savedChild, the
     * instance held by the row and myChildList. On a null result the row stays grey and disabled.
     */
    private void editChild(final Child editedChild, final TextView dateView, final TextView nameView, final Child savedChild, final View v, final Context context) {
        new CAsyncTask<Child, Void, Child>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The v passed from the dialog is the showChildContainer layout itself, so the
                // lookup on the next line finds v.
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                v.findViewById(R.id.showChildContainer).setEnabled(false);
                v.findViewById(R.id.removeRow).setEnabled(false);
            }

            @Override
            protected Child doInBackground(Child... params) {
                Child child = params[0];
                return childService.updateChild(child);
            }

            @Override
            protected void onPostExecute(Child c) {
                if (getActivity() == null || !isAdded()) {
                    Log.w("ProfileEdit", "Activity is null.");
                    return;
                }
                if (c!=null) {
                    dateView.setText(Utils.getSimpleDate(c.getBirthDate()));
                    nameView.setText(c.getName());
                    savedChild.setName(editedChild.getName());
                    savedChild.setBirthDate(editedChild.getBirthDate());
                    savedChild.setGender(editedChild.getGender());
                    childListEdited = true;
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    v.findViewById(R.id.showChildContainer).setEnabled(true);
                    v.findViewById(R.id.removeRow).setEnabled(true);

                }
            }
        }.execute(editedChild);
    }


    /**
     * One dialog for both modes. With no child it shows the add button; with a child it pre-fills
     * the inputs and shows the edit button. Clicking either builds a fresh Child from the inputs,
     * hands it to addChild or editChild, and closes the dialog.
     */
    public class EditChildInfoDialog extends Dialog implements
            View.OnClickListener {
        ImageView btnEdit,btnAdd;
        EditText childName;
        Spinner childGender;
        PersianDatePicker childBirthDate;
        TextView date,name;
        RelativeLayout container;
        Child  child;
        TextView popupName;
        String popupNameText;

        /**
         * Edit mode. The date and name views and the container belong to the row being edited and
         * are passed on to editChild.
         */
        public EditChildInfoDialog(Activity a, Child child, TextView date, TextView name, String popupNameText, RelativeLayout container) {
            super(a);
            this.child = child;
            this.date = date;
            this.name = name;
            this.popupNameText = popupNameText;
            this.container = container;
        }

        /**
         * Add mode. The container stays null because only the edit path uses it.
         */
        public EditChildInfoDialog(Activity a, TextView date, TextView name, String popupNameText) {
            super(a);
            this.child = null;
            this.date = date;
            this.name = name;
            this.popupNameText = popupNameText;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_child_row);
            childBirthDate = (PersianDatePicker) findViewById(R.id.childBirthDate);
            // Allows birth years from 50 years before the current Persian year up to that year.
            // For a current year Y, the range is Y-50 to Y.
            childBirthDate.setMaxYear(persianCurrentDate.getPersianYear());
            childBirthDate.setMinYear(persianCurrentDate.getPersianYear() - 50);
            // Starts at "now". Edit mode overrides this with the child's birth date below.
            childBirthDate.setDisplayDate(persianCurrentDate.getTime());
            final TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
            ImageView cancelDialog = (ImageView) findViewById(R.id.cancelDialog);
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            btnEdit = (ImageView) findViewById(R.id.btnEdit);
            btnAdd = (ImageView) findViewById(R.id.btnAdd);
            childGender = (Spinner) findViewById(R.id.childGender);
            childName = (EditText) findViewById(R.id.childName);
            popupName = (TextView)findViewById(R.id.popupName);
            popupName.setText(popupNameText);
            btnEdit.setOnClickListener(this);
            btnAdd.setOnClickListener(this);
            if(child != null) {
                childName.setText(child.getName());
                childBirthDate.setDisplayDate(child.getBirthDate());
                // Gender is kept as a spinner position, and onClick reads it back with
                // getSelectedItemPosition.
                childGender.setSelection(child.getGender());
                btnAdd.setVisibility(View.GONE);
                btnEdit.setVisibility(View.VISIBLE);
            }else {
                btnAdd.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.GONE);
            }
            // Set after the edit-mode override, so the label matches the date actually shown.
            dateTxt.setText(Utils.getSimpleDate(childBirthDate.getDisplayDate()));
            childBirthDate.setOnDateChangedListener(new PersianDatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                    dateTxt.setText(Utils.getSimpleDate(childBirthDate.getDisplayDate()));
                }
            });
        }

        /**
         * Does nothing for a view without a context. After either button it dismisses, and the
         * server result then appears on the row, not here.
         */
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if(context == null)
                return;
           switch (v.getId()){
               case R.id.btnAdd:
                   Child addChild = new Child();
                   addChild.Name = String.valueOf(childName.getText());
                   addChild.Gender = childGender.getSelectedItemPosition();
                   addChild.BirthDate = childBirthDate.getDisplayDate();
                   addChild(addChild,context);
                   break;
               case R.id.btnEdit:
                   Child editChild = new Child();
                   // Carries over the edited child's Id so the update targets the same record.
                   // Every other field comes from the inputs.
                   editChild.Id = child.Id;
                   editChild.Name = String.valueOf(childName.getText());
                   editChild.Gender = childGender.getSelectedItemPosition();
                   editChild.BirthDate = childBirthDate.getDisplayDate();
                   editChild(editChild,date,name,child,container,context);
                   break;
           }
            dismiss();
        }
    }

    /**
     * Picks the last-period date. A date is accepted only when it lies 1 to 293 whole days before
     * persianCurrentDate; acceptance updates the fragment's date, label and edit icon and closes
     * the dialog. Otherwise a toast is shown and the dialog stays open for another try.
     */
    public class SetDateDialog extends Dialog {
        ImageView btnSetDate;
        Date date;
        boolean isBirthDate;

        public SetDateDialog(Activity a,Date date,boolean isBirthDate) {
            super(a);
            this.date = date;
            this.isBirthDate = isBirthDate;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.select_date_window);
            // Keeps the keyboard hidden, since only the picker takes input.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            ImageView cancelDialog = (ImageView) findViewById(R.id.cancelDialog);
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() also fires any OnCancelListener, which unchecks isPregnant when the
                    // dialog was opened from that box.
                    cancel();
                }
            });
            final PersianDatePicker  persianDatePicker = (PersianDatePicker) findViewById(R.id.setDate);
            final TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
            persianDatePicker.setOnDateChangedListener(new PersianDatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                    dateTxt.setText(Utils.getSimpleDate(persianDatePicker.getDisplayDate()));
                }
            });
            dateTxt.setText(Utils.getSimpleDate(persianDatePicker.getDisplayDate()));
            // Birth-date mode spans from year 1300 to the current year. Period mode spans the
            // previous and the current Persian year, which covers the 293-day window.
            if (isBirthDate){
                persianDatePicker.setMinYear(1300);
                persianDatePicker.setMaxYear(persianCurrentDate.getPersianYear());
            }else {
                persianDatePicker.setMinYear(persianCurrentDate.getPersianYear() - 1);
                persianDatePicker.setMaxYear(persianCurrentDate.getPersianYear());
            }
            if (date != null)
                persianDatePicker.setDisplayDate(date);
            btnSetDate = (ImageView) findViewById(R.id.btnSetDate);
            btnSetDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in the field so the edit icon reopens this dialog at the chosen date.
                    date = persianDatePicker.getDisplayDate();
                    long diff = persianCurrentDate.getTime().getTime() - date.getTime();
                    // The conversion truncates toward zero. A date 100 days back gives 100 and is
                    // accepted. The same day, or one 23 hours back, gives 0 and is rejected. A
                    // future date gives a negative count and is rejected, and 294 days back is
                    // rejected too.
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    // the last period must lie in the past, at most 42 weeks (294 days) ago
                    if ((diffDays < 294 && diffDays > 0)) {
                        lastPeriodDate = date;
                        weekContainer.setVisibility(View.VISIBLE);
                        showLastPeriodTime.setText(Utils.getSimpleDate(date));
                        // Re-attaches the edit action so later edits start from the date accepted
                        // here.
                        editLastPeriodTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SetDateDialog dialog = new SetDateDialog(getActivity(), date, false);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                        });
                        dismiss();
                    } else {
                        // The dialog stays open, so the user can pick again or cancel.
                        Toast.makeText(SetDateDialog.this.getContext(), "تاریخ وارد شده اشتباه است (حداکثر 42 هفته)", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
