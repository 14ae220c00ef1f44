/*
 * Gives activities fragment loading, a way to open the login dialog, and session restore. When no
 * session is in memory, onCreate reads back the saved LoginResponse and hands it to UserService
 * with the device id. It then rebuilds the cache and chat settings from preferences.
 * saveInPreferences is the write side: it stores a sign-in answer as JSON under
 * PREF_LOGIN_RESPONSE for that later read.
 */
package com.talnebex.manmamanam.content.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnebex.dootak.content.login.LoginDialog;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.Util;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.model.CacheSettings;
import com.talnebex.manmamanam.content.model.ChatSettings;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.UserService;

/**
 * Base of the app's activities: loads fragments into containers, opens the login dialog, and keeps
 * and restores the signed-in session (the last LoginResponse, under PREF_LOGIN_RESPONSE).
 */
public class StandardActivity extends AppCompatActivity implements CallbackObserver
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A new process starts signed out until the saved session is read back.
        if (UserConfig.currentUserSession == null)
            initLocalUserSession();
    }

    public void loadFragment(FragmentActivity callingActivity, Fragment fragment, int containerId, boolean addToBackStack, int inAnimation, int outAnimation)
    {
        // Passes 0 for both pop animations, so going back runs none.
        loadFragment(callingActivity, fragment, containerId, addToBackStack, inAnimation, outAnimation, 0, 0);
    }

    public void loadFragment(FragmentActivity callingActivity, Fragment fragment, int containerId, boolean addToBackStack, int inAnimation, int outAnimation, int popInAnimation, int popOutAnimation)
    {
        // A fragment that is not a StandardFragment gets a null tag and a null back-stack name.
        String tag = fragment instanceof StandardFragment ? ((StandardFragment) fragment).getUniqueTag() : null;
        // replace removes whatever fragments the container held before it adds this one.
        FragmentTransaction transaction = callingActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(inAnimation, outAnimation, popInAnimation, popOutAnimation)
                .replace(containerId, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        // Commits even after the state has been saved, so the change can be lost if the activity
        // is later restored from that state.
        transaction.commitAllowingStateLoss();
    }

    /** Asks the user to sign in. */
    public void initUserSession()
    {
        // Skipped while the activity is finishing, so that no dialog is attached to a closing
        // window.
        if (!isFinishing())
            new LoginDialog(this).getDialog().show();
    }

    /**
     * Restores the session saved at the last sign-in, if there is one, without asking the
     * server.
     */
    public boolean initLocalUserSession()
    {
        LoginResponse saved = Util.deserializeJson(ApplicationContext.getInstance().getFromPreferences(
                Constants.PREF_LOGIN_RESPONSE, null, Constants.ENCRYPT_SHARED_PREFERENCES), LoginResponse.class);
        // No saved answer, or a user id of 0 or less, counts as no session and changes nothing.
        if (saved == null || saved.UserId <= 0)
            return false;
        // The saved answer is paired with this device's id from AndroidUtilities.getCMC.
        ApplicationContext.getInstance().getService(UserService.class).setCurrentUserLocal(saved, AndroidUtilities.getCMC());
        // the settings a sign-in loads (LoginDialog), with the same defaults
        ApplicationContext app = ApplicationContext.getInstance();
        UserConfig.cacheSettings = new CacheSettings();
        // Missing preferences take the defaults: content cache on, chat auto-scroll on, media
        // auto-download off. Boolean.valueOf reads any text other than "true" (ignoring case) as
        // false.
        UserConfig.cacheSettings.contentCacheEnabled = Boolean.valueOf(app.getFromPreferences("PREF_CACHE_CONTENTS", "true", false));
        UserConfig.chatSettings = new ChatSettings();
        UserConfig.chatSettings.isAutoScrollEnable = Boolean.valueOf(app.getFromPreferences("PREF_CHAT_AUTO_SCROLL", "true", false));
        UserConfig.chatSettings.isAutoDownloadEnabled = Boolean.valueOf(app.getFromPreferences("PREF_CHAT_AUTO_DOWNLOAD_MEDIA", "false", false));
        return true;
    }

    /** Keeps a sign-in answer, so that the session outlives the process. */
    public static void saveInPreferences(LoginResponse loginResponse, boolean encrypt)
    {
        try
        {
            // Jackson writes the answer as JSON, and the encrypt flag is passed to the preference
            // store unchanged.
            ApplicationContext.getInstance().saveInPreferences(Constants.PREF_LOGIN_RESPONSE,
                    new ObjectMapper().writeValueAsString(loginResponse), encrypt);
        }
        catch (Exception e)
        {
            // A failure is only printed and never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing here, so an activity that registers as an observer has to override it to act on
     * the calls.
     */
    @Override
    public void callback(int key, Object... params)
    {
    }
}
