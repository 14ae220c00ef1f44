/*
 * Logs the current user out through UserService on a background thread. Only when that returns
 * true does it unregister FCM, clear shared preferences and broadcast userLoggedOut through
 * CallbackCenter.
 */
package com.talnebex.manmamanam.content.android.module.login;

import android.os.AsyncTask;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.service.UserService;

public class LogoutTask extends AsyncTask<Void, Void, Boolean>
{
    @Override
    protected Boolean doInBackground(Void... params)
    {
        UserService userService = ApplicationContext.getInstance().getService(UserService.class);
        return userService.logout(ApplicationContext.getInstance(), null);
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        if (success)
        {
            // Local cleanup runs only after a successful logout call; on false nothing is cleared
            // locally and no observers are notified.
            ApplicationContext.getInstance().unregisterFCM();
            ApplicationContext.getInstance().clearSharedPreferences();
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.userLoggedOut);
        }
    }
}
