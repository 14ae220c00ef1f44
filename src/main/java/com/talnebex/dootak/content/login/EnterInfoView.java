/*
 * Collects a user's first and last name after login, sends them to the user service, and reports
 * success to a listener. The constructor inflates the form and lays a full-size Loading view over
 * it. The submit button does nothing until setLoginInfo is called with the login response. On
 * submit, non-blank names are put into a User carrying the response's UserId and sent from a
 * background task. A non-null reply marks the response's profile as filled, saves it to
 * preferences and passes it to successfulVerify.
 */
package com.talnebex.dootak.content.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.service.UserService;
import com.soroushmehr.GhadamBeGhadam.R;

public class EnterInfoView extends FrameLayout
{
    public TextView txtFirstName;
    public TextView txtLastName;
    private View submitInfoBtn;
    private OnLoginResponseListener onLoginResponseListener;
    /**
     * Guards init so the layout is inflated and the overlay is added at most once per instance.
     */
    private boolean initiated=false;

    public EnterInfoView(@NonNull Context context)
    {
        super(context);
        init();
    }

    public void setOnLoginResponseListener(OnLoginResponseListener onLoginResponseListener)
    {
        this.onLoginResponseListener = onLoginResponseListener;
    }

    private void init()
    {
        if(!initiated)
        {
            initiated = true;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflates with attachToRoot true, so the returned view is this FrameLayout itself and
            // the lookups below search its new children.
            View view = inflater.inflate(R.layout.fragment_enter_info_dialog, this, true);

            txtFirstName = (TextView) view.findViewById(R.id.txtFirstName);
            txtLastName = (TextView) view.findViewById(R.id.txtLastName);
            submitInfoBtn = view.findViewById(R.id.submitInfoBtn);

            // Both name fields get the same single filter; setFilters replaces any filters the
            // layout set.
            txtFirstName.setFilters(new InputFilter[] { Utils.nameAndFamilyFilter });
            txtLastName.setFilters(new InputFilter[] { Utils.nameAndFamilyFilter });

            txtFirstName.requestFocus();

            // Added after inflation so it sits on top of the form and covers the whole view.
            Loading loading = new Loading(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            this.addView(loading,lp);

            this.setEnabled(false);
        }
    }

    public void setLoginInfo(LoginResponse loginResponse)
    {
        // Each call replaces the previous handler, so the response captured by the latest call is
        // the one used. The fields are read only when the button is clicked.
        submitInfoBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String name = txtFirstName.getText().toString();
                final String family = txtLastName.getText().toString();

                // Trimming is only for this check: a value such as "  x  " passes and is stored
                // with its spaces, while "   " is rejected.
                if (name.trim().isEmpty() || family.trim().isEmpty())
                {
                    Toast.makeText(getContext(), "وارد کردن نام و نام خانوادگی الزامی است.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    User user = new User();
                    final UserService userService = ApplicationContext.getInstance().getService(UserService.class);

                    user.FirstName = name;
                    user.LastName = family;
                    user.UserId = loginResponse.UserId;

                    // The User built above is captured directly, so the argument passed to execute
                    // is never read in doInBackground.
                    new CAsyncTask<User, Void , User>()
                    {
                        @Override
                        protected void onPreExecute()
                        {
                        }

                        @Override
                        protected User doInBackground(User... users)
                        {
                            return userService.setEnterInfo(user,loginResponse, AndroidUtilities.getCMC());
                        }

                        @Override
                        protected void onPostExecute(User result)
                        {
                            // A null result from setEnterInfo counts as failure: only a short
                            // toast is shown and the listener is not called.
                            if(result==null)
                                Toast.makeText(getContext(), "خطا", Toast.LENGTH_SHORT).show();
                            else
                            {
                                // The flag is set and saved only if it was false, so later
                                // successful submits skip the preferences write.
                                if(!loginResponse.filledProfile)
                                {
                                    loginResponse.filledProfile=true;
                                    StandardActivity.saveInPreferences(loginResponse, Constants.ENCRYPT_SHARED_PREFERENCES);
                                }

                                onLoginResponseListener.successfulVerify(loginResponse);

                            }
                        }
                    }.execute(user);
                }
            }
        });
    }



}
