/*
 * Holds process-wide mutable static state: the current session, the push token prefix, a debug
 * flag, chat and cache settings and the server list. Nothing here initializes chatSettings or
 * cacheSettings, so both stay null until assigned.
 */
package com.talnebex.manmamanam.content.model;

import com.talnebex.manmamanam.content.common.entity.UserSession;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;

import java.util.List;

/**
 * This class used for storing user data such as currentUserSession, etc...
 */
public final class UserConfig {
    public static UserSession currentUserSession;
    public static byte[] CMC;
    public static String TWITTER_KEY = null;
    public static String TWITTER_SECRET = null;
    public static String pushNotificationTokenPrefix = "FCM1,";
    public static boolean DEBUG_MODE = false;
    public static ChatSettings chatSettings;
    public static CacheSettings cacheSettings;
    public static List<ZigorServer> zigorServers = null;
}
