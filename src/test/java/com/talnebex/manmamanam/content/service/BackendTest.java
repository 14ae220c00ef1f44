/*
 * Gives every UI and service test a backend and a signed-in user. Per class, startBackend runs
 * before the tests and stopBackend after them. Per test, openDatabase empties the app's local
 * database before it and closeChat stops the chat connection after it. Users are made through
 * signIn, which runs the app's own login steps against the backend. returningUser then also saves
 * the login and the intro flags to preferences, and clears the in-memory session. A static counter
 * gives every user of a run its own phone number.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.DaoManager;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.local.LocalServerManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import backend.Backend;

/**
 * Starts the replacement backend for a test class and points the app at it with the
 * manmamanam.server and manmamanam.ntp settings. The app reads the server setting once per
 * process and keeps the chat address it was handed, so every class of a run gets a fresh backend
 * on the ports the first one took. Text and pictures are measured and drawn as on a device (native
 * graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BackendTest
{
    /**
     * The same bytes are passed both to verify and to setCurrentUser at every sign-in.
     */
    static final byte[] CMC = "0123456789abcdef".getBytes();
    /**
     * Zero for the first class of a run. After that they hold the ports the first backend took,
     * and each later class asks start for the same ports.
     */
    private static int port, chatPort;
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException
    {
        backend = Backend.start(port, chatPort);
        port = backend.port();
        chatPort = backend.chat().port();
        System.setProperty("manmamanam.server", backend.base);
        System.setProperty("manmamanam.ntp", backend.ntp().address());
    }

    @AfterClass
    public static void stopBackend()
    {
        backend.stop();
    }

    /** The app's chat connection ends with the test, as with its process. */
    @After
    public void closeChat()
    {
        new ChatService().stop();
    }

    @Before
    public void openDatabase()
    {
        LocalServerManager.context = RuntimeEnvironment.getApplication();
        // The local database is emptied before each test, so rows stored by an earlier test never
        // show up in the next one.
        DaoManager.getInstance().clearDb(LocalServerManager.context);
    }

    /**
     * Static and never reset, so every sign-in in a run, across classes, gets a new phone number.
     * For example, the first one is "9350000001".
     */
    private static int users;
    /** The sign-in answer of the last signIn(). */
    protected static LoginResponse lastLogin;

    /**
     * A new user who signed in and passed the intro and the main screen's tutorial on an earlier
     * run: the session is in the preferences only, as after a restart of the app.
     */
    protected static User returningUser()
    {
        return returningUser(String.format("935%07d", ++users));
    }

    /** As above, for the user of a given phone number (after the country code 98). */
    protected static User returningUser(String phone)
    {
        User user = signIn(phone);
        // Saving the login and both "passed" flags lets Screen.start open straight to the
        // signed-in home screen, skipping the intro and the tutorial.
        StandardActivity.saveInPreferences(lastLogin, Constants.ENCRYPT_SHARED_PREFERENCES);
        ApplicationContext.getInstance().saveInPreferences("PREF_PASSED_INTRO", "true", false);
        ApplicationContext.getInstance().saveInPreferences("PREF_SHOWCASE_PASSED_CONTENTA_CTIVITY", "true", false);
        // Clearing the in-memory session leaves only what is in the preferences for the app to
        // start from.
        UserConfig.currentUserSession = null;
        return user;
    }

    /**
     * Signs in a new user as the app does: a code to the phone, the code back, then the session
     * is set.
     */
    protected static User signIn()
    {
        return signIn(String.format("935%07d", ++users));
    }

    private static User signIn(String phone)
    {
        LoginService loginService = new LoginService();
        // The login asks for a code by sms. The backend keeps the code it sent, and lastCode reads
        // it back by the full number with the 98 prefix.
        LoginResponse first = loginService.login("98", phone, "sms", "fa");
        lastLogin = loginService.verify(first, "98", phone, backend.lastCode("98" + phone), CMC, null, "1");
        // the name a new user gives at the login's last step
        if (backend.user(lastLogin.UserId).User.FirstName == null)
            backend.user(lastLogin.UserId).User.FirstName = "مادر " + lastLogin.UserId;
        // Makes this user the current one for the services, and returns the user.
        return new UserService().setCurrentUser(lastLogin, CMC);
    }
}
