/*
 * Lets the user edit a profile's phone number, email address and postal address. onCreateView
 * reads the user ID, inflates the form and starts GetProfileTask, which fetches the profile and
 * the server time in the background, fills the fields and keeps the profile as storedUser. The
 * Done handler copies only edited values into a fresh UserProfile, validates the email, and sends
 * it through userService.updateProfileInfo in a second background task. Cancel asks for
 * confirmation only when isChanged finds a difference. Every exit path ends in finishEdit, which
 * hides the keyboard, broadcasts a non-null saved profile through CallbackCenter and backs out of
 * the screen.
 */
package com.talnebex.manmamanam.content.android.module.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.ContactInfo;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.service.ServerInfoService;
import com.talnebex.manmamanam.content.service.UserService;

public class ContactInfoEditFragment extends StandardFragment {
    /**
     * Services come from the ApplicationContext singleton when the fragment is constructed;
     * userService serves both the load and the update.
     */
    private UserService userService = ApplicationContext.getInstance().getService(UserService.class);
    private EditText txtMobileNumber;
    private EditText txtEmailAddress;
    private EditText txtAddress;
    /**
     * Profile as loaded by GetProfileTask; it is the baseline for isChanged and the Done handler,
     * so both expect it to be set before they run.
     */
    private UserProfile storedUser;
    /**
     * Rebuilt on each Done click and holds only the user IDs plus any edited contact fields.
     */
    private UserProfile updatedUser;
    private long userID;
    /**
     * Kept so the Done handler can reach btnDone again to disable or re-enable it.
     */
    private View rootView;
    private Uri mImageUri;
    private ServerInfoService serverService = ApplicationContext.getInstance().getService(ServerInfoService.class);


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreateView, so a recreated fragment reloads the
        // same user.
        outState.putLong("USER_TO_SHOW", userID);
        if (mImageUri != null)
            outState.putParcelable("IMAGE_URI", mImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The argument supplies the ID on first creation; a saved state, when present, overrides
        // it.
        userID = getArguments().getLong("USER_TO_SHOW");
        if (savedInstanceState != null) {
            userID = savedInstanceState.getLong("USER_TO_SHOW");
            mImageUri = savedInstanceState.getParcelable("IMAGE_URI");
        }

        rootView = inflater.inflate(R.layout.fragment_contact_info_edit, container,
                false);

        txtMobileNumber = (EditText) rootView.findViewById(R.id.txtMobileNumber);

        txtEmailAddress = (EditText) rootView.findViewById(R.id.txtEmailAddress);
        txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);

        // The load runs on every view creation, including after recreation, and its non-cancelable
        // progress dialog covers the form until the result arrives.
        new GetProfileTask().execute(userID);

        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked only when some field differs from storedUser; the positive
                // button leaves without saving and the negative one just closes the dialog.
                if (isChanged())
                    new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_warning_sign_48dp).setTitle("توجه").setMessage("تغییرات شما از بین خواهد رفت. آیا مطمئنید؟")
                            .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finishEdit(null);
                                }
                            }).setNegativeButton("خیر", null).show();
                else
                    finishEdit(null);
            }
        });

        rootView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling Done first stops a second tap from sending a duplicate update while
                // this one is validated or in flight.
                rootView.findViewById(R.id.btnDone).setEnabled(false);

                updatedUser = new UserProfile();
                updatedUser.UserId = userID;

                updatedUser.User = new User();
                updatedUser.User.UserId = userID;

                // Only fields that differ from the loaded profile are copied into updatedUser, so
                // ContactInfo stays null when nothing changed and the update carries just the
                // edited values. As in isChanged, an empty field matches a missing email or address.
                // The comparison uses the untrimmed text while the stored value is trimmed, so
                // trailing spaces alone count as a change.
                if (!txtMobileNumber.getText().toString().equals(storedUser.getContactInfo().getPhoneNumber())) {
                    if (updatedUser.getContactInfo() == null)
                        updatedUser.setContactInfo(new ContactInfo());

                    updatedUser.getContactInfo().setPhoneNumber(txtMobileNumber.getText().toString().trim());

                }
                if (!txtEmailAddress.getText().toString().equals(storedUser.getContactInfo().getEmailAddress() != null ? storedUser.getContactInfo().getEmailAddress() : "")) {
                    if (updatedUser.getContactInfo() == null)
                        updatedUser.setContactInfo(new ContactInfo());

                    updatedUser.getContactInfo().setEmailAddress(txtEmailAddress.getText().toString().trim());

                }

                if (!txtAddress.getText().toString().equals(storedUser.getContactInfo().getAddress() != null ? storedUser.getContactInfo().getAddress() : "")) {
                    if (updatedUser.getContactInfo() == null)
                        updatedUser.setContactInfo(new ContactInfo());

                    updatedUser.getContactInfo().setAddress(txtAddress.getText().toString().trim());
                }


                // When nothing was edited, ContactInfo stays null, validation passes and the
                // update is still sent carrying only the user IDs.
                if (checkValidation(updatedUser)) {

                    // Like the load, the save shows a non-cancelable dialog so the form cannot be
                    // touched until the server answers.
                    new CAsyncTask<UserProfile, Void, UserProfile>() {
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
                        protected UserProfile doInBackground(UserProfile... params) {
                            UserProfile user = params[0];
                            // The returned profile decides what finishEdit does: a non-null result
                            // is broadcast, while null still closes the screen without notifying
                            // anyone.
                            return userService.updateProfileInfo(user);
                        }

                        @Override
                        protected void onPostExecute(UserProfile user) {
                            // Checking isAdded first avoids touching the dialog after the fragment
                            // has left its activity.
                            if (isAdded() && progressDialog.isShowing())
                                progressDialog.dismiss();

                            finishEdit(user);
                        }
                    }.execute(updatedUser);

                } else {
                    // Let the user correct the input and try again
                    rootView.findViewById(R.id.btnDone).setEnabled(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Runs the same three comparisons as the Done handler and returns true as soon as one field
     * differs from storedUser.
     */
    private boolean isChanged() {

        if (!txtMobileNumber.getText().toString().equals(storedUser.getContactInfo().getPhoneNumber()) ||
                !txtEmailAddress.getText().toString().equals(storedUser.getContactInfo().getEmailAddress() != null ? storedUser.getContactInfo().getEmailAddress() : "") ||
                !txtAddress.getText().toString().equals(storedUser.getContactInfo().getAddress() != null ? storedUser.getContactInfo().getAddress() : ""))
            return true;
        else
            return false;
    }

    /**
     * Modal error with a single neutral button that only dismisses it, leaving the form as it was.
     */
    private void showError(String message) {
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle("خطا");
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "خب", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Only the email is checked, and only when it was edited, since unchanged values never reach
     * user.ContactInfo; phone and address are accepted as typed. Example: editing just the address
     * leaves EmailAddress null, so valid becomes true without calling isValidEmail. A bad email
     * shows the error dialog here and returns false.
     */
    private boolean checkValidation(UserProfile user) {
        boolean valid = false;
        String errFormat = "فرمت %s وارد شده صحیح نیست.";
        if (user.ContactInfo != null) {
            if (user.ContactInfo.EmailAddress != null && !Utils.isValidEmail(user.ContactInfo.EmailAddress))
                showError(String.format(errFormat, "پست الکترونیکی"));
            else
                valid = true;
        } else
            valid = true;

        return valid;
    }

    /**
     * Finishes editing, notifying observers when a profile was updated.
     */
    private void finishEdit(UserProfile user) {
        // Only finish while the fragment is still attached
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            // The focused view supplies the window token needed to hide the soft keyboard; with no
            // focused view there is nothing to hide.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Observers hear of a profile only when the server returned one; cancel, exit after a
            // failed load and a save that returned null all pass null.
            if (user != null)
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.profileDidUpdated, (Object) user);

            // Leaves the screen through the activity's own back handling, after any notification
            // has been sent.
            activity.onBackPressed();
        }
    }

    /**
     * Class which loads profile from server to show in edit page in background.
     */
    private class GetProfileTask extends CAsyncTask<Long, Void, UserProfile> {
        /**
         * Each task instance makes its own dialog, so the null check in onPreExecute always passes
         * for a new task.
         */
        ProgressDialog progressDialog;
        UserProfile user;
        /**
         * A value of zero is treated as a failed fetch in onPostExecute.
         */
        long serverTime;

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
            // Both calls run off the main thread; serverTime is kept in a field because
            // onPostExecute receives only the profile.
            user = userService.loadProfile(params[0]);
            serverTime = serverService.getCurrentDate();
            return user;
        }

        @Override
        protected void onPostExecute(UserProfile user) {
            // The server time is pushed to ApplicationContext before the attachment check, so it
            // is recorded even when the fragment is gone, including a zero from a failed fetch.
            ApplicationContext.getInstance().setServerTime(serverTime);
            if (getActivity() != null && isAdded()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // A missing profile or a zero server time counts as a failed load; the dialog
                // cannot be cancelled, so the user must retry or exit.
                if (serverTime == 0 || user == null) {
                    String message = "اطلاعات کاربری از سرور دریافت نشد.";

                    new AlertDialog.Builder(getActivity()).setTitle("خطا در برقراری ارتباط").setMessage(message).setCancelable(false)
                            .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry starts a fresh task, with its own progress dialog, for
                                    // the same userID.
                                    new GetProfileTask().execute(userID);
                                }
                            })
                            .setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishEdit(null);
                                }
                            })
                            .show();
                } else {
                    // storedUser is set before the fields are filled; a null value leaves its
                    // field with whatever text the layout gave it.
                    storedUser = user;
                    if (user.getContactInfo().getPhoneNumber() != null) {
                        txtMobileNumber.setText(String.valueOf(user.getContactInfo().getPhoneNumber()));
                    }
                    if (user.getContactInfo().getEmailAddress() != null) {
                        txtEmailAddress.setText(String.valueOf(user.getContactInfo().getEmailAddress()));
                    }
                    // The filter is installed after the loaded address is set, so it shapes later
                    // typing but not the text already shown.
                    txtEmailAddress.setFilters(new InputFilter[]{Utils.emailFilter});
                    if (user.getContactInfo().getAddress() != null) {
                        txtAddress.setText(String.valueOf(user.getContactInfo().getAddress()));
                    }

                }
            } else {
                // When detached, the loaded profile is dropped and no field or storedUser is
                // touched.
                Log.w("ProfileEdit", "Activity is null.");
            }
        }
    }

}
