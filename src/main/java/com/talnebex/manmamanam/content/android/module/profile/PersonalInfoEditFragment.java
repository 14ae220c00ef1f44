/*
 * Builds its form in code, loads the profile for the user id in the background and fills the
 * fields; the save button stays disabled until that load succeeds. Saving checks the names, builds
 * a new UserProfile from the fields and sends it on a background task. On success it broadcasts
 * the saved profile and leaves the screen; on failure it re-enables the button and shows an error.
 */
package com.talnebex.manmamanam.content.android.module.profile;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.widget.PersianDatePicker;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.service.UserService;

/**
 * Edits the personal part of the profile of USER_TO_SHOW: names, nickname, birth date and place,
 * and gender (1 male, 2 female, as the profile reads it). Saving sends the profile and tells
 * profileDidUpdated.
 */
public class PersonalInfoEditFragment extends StandardFragment
{
    private final UserService userService = ApplicationContext.getInstance().getService(UserService.class);
    /**
     * Read from the arguments in onCreateView and used by both load and save.
     */
    private long userId;
    private EditText firstName, lastName, nickname, birthPlace;
    private PersianDatePicker birthDate;
    private RadioGroup gender;
    private Button done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        userId = getArguments().getLong("USER_TO_SHOW");
        ScrollView scroll = new ScrollView(getContext());
        scroll.setBackgroundColor(0xFFFFFFFF);
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = AndroidUtilities.dp(16);
        form.setPadding(padding, padding, padding, padding);
        scroll.addView(form);
        // Only the first and last names get the name filter; the nickname and birth place take any
        // text.
        firstName = field(form, "نام");
        lastName = field(form, "نام خانوادگی");
        firstName.setFilters(new InputFilter[]{Utils.nameAndFamilyFilter});
        lastName.setFilters(new InputFilter[]{Utils.nameAndFamilyFilter});
        nickname = field(form, "نام نمایشی");
        birthPlace = field(form, "محل تولد");
        label(form, "تاریخ تولد");
        birthDate = new PersianDatePicker(getContext());
        form.addView(birthDate);
        label(form, "جنسیت");
        gender = new RadioGroup(getContext());
        gender.setOrientation(RadioGroup.HORIZONTAL);
        // The radio ids double as gender codes, 2 for the female button and 1 for the male, so
        // check and getCheckedRadioButtonId map straight to profile.Gender.
        gender.addView(radio(2, "زن"));
        gender.addView(radio(1, "مرد"));
        form.addView(gender);
        done = new Button(getContext());
        done.setText("ذخیره");
        // Disabled until load fills the form, so a blank form is never sent over an existing
        // profile; a failed load leaves it disabled.
        done.setEnabled(false);
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
        form.addView(done);
        load();
        return scroll;
    }

    private void label(LinearLayout form, String text)
    {
        TextView label = new TextView(getContext());
        label.setText(text);
        form.addView(label);
    }

    /**
     * Each field gets its own label above it, and the hint text becomes that label, not an
     * EditText hint.
     */
    private EditText field(LinearLayout form, String hint)
    {
        label(form, hint);
        EditText field = new EditText(getContext());
        field.setSingleLine();
        form.addView(field);
        return field;
    }

    private RadioButton radio(int id, String text)
    {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setText(text);
        return button;
    }

    private void load()
    {
        new CAsyncTask<Long, Void, UserProfile>()
        {
            @Override
            protected UserProfile doInBackground(Long... params)
            {
                return userService.loadProfile(params[0]);
            }

            @Override
            protected void onPostExecute(UserProfile profile)
            {
                // Null also covers a failed load. A missing view means the screen was torn down,
                // so nothing is set.
                if (profile == null || getView() == null)
                    return;
                // A profile without its User is read through a blank User, so the name fields are
                // filled without failing.
                User user = profile.User != null ? profile.User : new User();
                firstName.setText(user.FirstName);
                lastName.setText(user.LastName);
                nickname.setText(user.Nickname);
                birthPlace.setText(profile.BirthPlace);
                if (profile.BirthDate != null)
                    birthDate.setDisplayDate(profile.BirthDate);
                // Any other Gender value, such as 0, leaves no button checked.
                if (profile.Gender == 1 || profile.Gender == 2)
                    gender.check(profile.Gender);
                done.setEnabled(true);
            }
        }.execute(userId);
    }

    private void save()
    {
        // Both names are checked after trimming, so whitespace alone counts as empty.
        if (firstName.getText().toString().trim().isEmpty() || lastName.getText().toString().trim().isEmpty())
        {
            new AlertDialog.Builder(getActivity()).setTitle("خطا").setMessage("نام و نام خانوادگی را وارد کنید.").setNeutralButton("خب", null).show();
            return;
        }
        UserProfile profile = new UserProfile();
        profile.UserId = userId;
        profile.User = new User();
        profile.User.UserId = userId;
        profile.User.FirstName = firstName.getText().toString().trim();
        profile.User.LastName = lastName.getText().toString().trim();
        profile.User.Nickname = nickname.getText().toString().trim();
        profile.BirthPlace = birthPlace.getText().toString().trim();
        profile.BirthDate = birthDate.getDisplayDate();
        // getCheckedRadioButtonId gives -1 when nothing is checked, which becomes 0; otherwise it
        // is the button's id, 1 or 2.
        profile.Gender = gender.getCheckedRadioButtonId() > 0 ? gender.getCheckedRadioButtonId() : 0;
        // Disabled during the request so a second tap cannot send the profile twice.
        done.setEnabled(false);
        new CAsyncTask<UserProfile, Void, UserProfile>()
        {
            @Override
            protected UserProfile doInBackground(UserProfile... params)
            {
                return userService.updateProfileInfo(params[0]);
            }

            @Override
            protected void onPostExecute(UserProfile saved)
            {
                if (saved == null)
                {
                    // The fragment may have left its activity by the time the request fails; then
                    // neither the button nor a dialog is touched.
                    if (isAdded())
                    {
                        done.setEnabled(true);
                        new AlertDialog.Builder(getActivity()).setTitle("خطا").setMessage("ذخیره اطلاعات انجام نشد. دوباره تلاش کنید.").setNeutralButton("خب", null).show();
                    }
                    return;
                }
                // The update is broadcast even when the fragment is no longer added, so observers
                // still learn of the saved profile.
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.profileDidUpdated, (Object) saved);
                if (isAdded())
                {
                    // Hides the keyboard, then leaves the edit screen as the back key would.
                    AndroidUtilities.hideKeyboard(getView());
                    getActivity().onBackPressed();
                }
            }
        }.execute(profile);
    }
}
