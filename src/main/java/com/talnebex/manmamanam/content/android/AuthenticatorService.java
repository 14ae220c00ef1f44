/*
 * Connects the account framework to an authenticator for the app's account type. The authenticator
 * is created with the service, and its binder goes to every client that binds. All of its
 * operations return null.
 */
package com.talnebex.manmamanam.content.android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account authenticator for R.string.account_type, the account LoginDialog adds after a
 * sign-in. Accounts are only added by the app itself, so every request from elsewhere is declined.
 */
public class AuthenticatorService extends Service
{
    private Authenticator authenticator;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Built in onCreate, which the system runs before onBind, so onBind never sees a null
        // field.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns the binder of AbstractAccountAuthenticator, through which the account manager
        // calls the methods below.
        return authenticator.getIBinder();
    }

    /**
     * Each override returns null and never calls the response, so no method builds an account,
     * token, label or feature bundle.
     */
    private static class Authenticator extends AbstractAccountAuthenticator
    {
        Authenticator(Context context)
        {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
        {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
        {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
        {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
        {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType)
        {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
        {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
        {
            return null;
        }
    }
}
