/*
 * Collects a phone number and a country code and asks the server to start a login for them. The
 * country spinner is filled from a semicolon-separated asset. Each edit of the number or change of
 * country re-runs isValid to enable or disable the submit button. Submitting, by the button or by
 * the keyboard's done action, first fetches network time on a background task. Only if the device
 * clock agrees does UserLoginTask call LoginService, and a successful response goes to the
 * registered OnLoginResponseListener. A Loading overlay on top of the form covers it while either
 * task runs.
 */
package com.talnebex.dootak.content.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.module.login.CountryAdapter;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.service.LoginService;
import com.soroushmehr.GhadamBeGhadam.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EnterPhoneView extends FrameLayout {
    /**
     * Guards init so the layout, listeners and country list are built only once for this view.
     */
    private boolean initiated = false;
    public EditText txtMobileNumber;
    private View enterPhoneBtn;
    private Loading loading;
    private OnLoginResponseListener onLoginResponseListener;

    private CountryAdapter.Country selectedCountry;
    private ArrayList<CountryAdapter.Country> countries = new ArrayList<>();
    /**
     * Position of the country with code "98" in the sorted list; it stays 0 when no country has
     * that code.
     */
    private int defaultCountryIndex = 0;

    private LoginService loginService;

    public EnterPhoneView(@NonNull Context context) {
        super(context);
        // Looked up once here; UserLoginTask later calls it from its background thread.
        loginService = ApplicationContext.getInstance().getService(LoginService.class);
        init();
    }

    private void init() {
        if (!initiated) {
            initiated = true;

            // Inflate Layout
            View requestOtpView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_enter_phone_dialog, this, true);

            // Init mobile number
            txtMobileNumber = (EditText) requestOtpView.findViewById(R.id.txtMobileNumber);

            // Init Request Otp Button
            enterPhoneBtn = requestOtpView.findViewById(R.id.enterPhoneBtn);
            // Set OnEditorActionListener on mobile number to submit Login form
            txtMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the done action submits; returning false for any other action leaves it
                    // to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        performRequestOtp();
                        return true;
                    }
                    return false;
                }
            });

            // Set On Button Click listener on request otp button
            enterPhoneBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performRequestOtp();
                }
            });

            /* Load country list */
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open("countries.txt")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The fields go to Country in reverse order (third, second, first). A line
                    // with fewer than three fields throws, which ends the reading loop and keeps
                    // the countries read so far.
                    String[] args = line.split(";");
                    countries.add(new CountryAdapter.Country(args[2], args[1], args[0]));
                }
                reader.close();
            } catch (Exception e) {
                // A read failure is only logged, so the spinner may show a partial or empty list.
                Log.e("tmessages", e.getMessage());
            }
            // Sorting by name happens before the default search, so defaultCountryIndex is a
            // position in the sorted list.
            Collections.sort(countries, new Comparator<CountryAdapter.Country>() {
                @Override
                public int compare(CountryAdapter.Country lhs, CountryAdapter.Country rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).code.equals("98")) {
                    defaultCountryIndex = i;
                    break;
                }
            }
            final Spinner loginPhonePrefix = (Spinner) requestOtpView.findViewById(R.id.loginPhonePrefix);
            loginPhonePrefix.setAdapter(new CountryAdapter(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, countries));
            loginPhonePrefix.setSelection(defaultCountryIndex);
            // Uses the number class with the password variation, but the transformation below
            // returns the text unchanged, so the digits stay readable instead of being masked.
            txtMobileNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            txtMobileNumber.setTransformationMethod(new PasswordTransformationMethod() {
                @Override
                public CharSequence getTransformation(CharSequence source, View view) {
                    return source;
                }
            });
            // selectedCountry gets a value only in this callback, so isValid depends on the
            // spinner having reported a selection.
            loginPhonePrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedCountry = countries.get(position);
                    // Re-checks the current text against the new country, because the length rules
                    // differ for code "98".
                    enterPhoneBtn.setEnabled(isValid(txtMobileNumber.getText().toString()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            txtMobileNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the button's enabled state in step with every edit of the number.
                    enterPhoneBtn.setEnabled(isValid(s.toString()));
                }
            });

            // Added last so it draws above the inflated form; MATCH_PARENT makes it cover the
            // whole view.
            loading = new Loading(getContext());
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(loading,lp);
        }
    }

    /**
     * Accepts digits only, so an empty string fails. For code "98" the number must have 11 digits
     * starting "09" or 10 digits starting "9": "09123456789" and "9123456789" pass, "19123456789"
     * fails. Any other country needs at least 10 digits, with no upper limit.
     */
    private boolean isValid(String phoneNumber) {
        if (!phoneNumber.matches("[0-9]+")) {
            return false;
        } else if (selectedCountry.code.equals("98")) {
            return phoneNumber.trim().length() >= 10 &&
                    phoneNumber.trim().length() <= 11 &&
                    !(phoneNumber.trim().length() == 11 && !phoneNumber.trim().startsWith("09")) &&
                    !(phoneNumber.trim().length() == 10 && !phoneNumber.trim().startsWith("9"));
        } else {
            return phoneNumber.trim().length() >= 10;
        }

    }

    /**
     * The done action bypasses the button's enabled state, so the number is validated again here;
     * if it is invalid, nothing happens.
     */
    private void performRequestOtp() {
        String phoneNumber = txtMobileNumber.getText().toString();
        if (isValid(phoneNumber)) {
            loading.start();
            // This first task only reads network time. The login task starts from its
            // onPostExecute on the main thread, so the two tasks never overlap.
            new CAsyncTask<Void, Void, Long>() {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Long doInBackground(Void... params) {
                    return ApplicationContext.getSntpTime();

                }

                @Override
                protected void onPostExecute(Long now) {
                    // Ask the user to fix the device clock if it is off by more than two days
                    if (now > 0 && Math.abs(now - System.currentTimeMillis()) > 172800000) {
                        // The check needs now > 0, so a non-positive time result skips it and goes
                        // on to login. The overlay is stopped here because no login task will stop
                        // it. The cast means this view must be created with an Activity context.
                        loading.stop();
                        Activity activity = (Activity) getContext();
                        ApplicationContext.createSetTimeDialog(activity, activity.getResources().getString(com.lid.lib.R.string.app_name));
                    } else {
                        // phoneNumber is the text read when the user submitted, not the field's
                        // text at this later moment.
                        new UserLoginTask(selectedCountry.code, phoneNumber).execute();
                    }
                }
            }.execute();

        }
    }

    /**
     * Must be set before a login succeeds, because successfulLogin calls the listener without a
     * null check.
     */
    public void setOnLoginResponseListener(OnLoginResponseListener onLoginResponseListener) {
        this.onLoginResponseListener = onLoginResponseListener;
    }

    private void successfulLogin(LoginResponse loginResponse, String phonePrefix, String phoneNumber) {
        onLoginResponseListener.successfulLogin(loginResponse, phonePrefix, phoneNumber);
    }

    /**
     * Calls the login service off the main thread and reports on the main thread. A null response
     * shows the connection-failure toast, isSuccessful false shows the unable-to-login toast, and
     * success is forwarded with the prefix and number that were used.
     */
    private class UserLoginTask extends CAsyncTask<Void, Void, LoginResponse> {

        private final String phoneNumber;
        private final String phonePrefix;

        public UserLoginTask(String phonePrefix, String phoneNumber) {
            this.phoneNumber = phoneNumber;
            this.phonePrefix = phonePrefix;
            // Calling start a second time is harmless, because Loading.start only starts the
            // spinner when it is not already running.
            loading.start();
        }

        @Override
        protected LoginResponse doInBackground(Void... params) {
            String verificationType = "sms";
            String lang = "en";
            // The verification type is fixed to "sms" and the language to "en".
            return loginService.login(phonePrefix, phoneNumber, verificationType, lang);
        }

        @Override
        protected void onPostExecute(final LoginResponse loginResponse) {
            loading.stop();
            if (loginResponse != null) {
                if (loginResponse.isSuccessful) {
                    successfulLogin(loginResponse, phonePrefix, phoneNumber);
                } else {
                    Toast.makeText(getContext(), R.string.unableToLogin, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.serverConnectionFailed, Toast.LENGTH_SHORT).show();

            }
        }
    }


}
