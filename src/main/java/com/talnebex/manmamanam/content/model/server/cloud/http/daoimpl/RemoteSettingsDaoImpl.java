/*
 * Handles per-user server settings: notification categories, the device push token and the
 * charging subscription. Each method builds a request with the query builder and parses the body
 * into a SimpleResponse type. Only getNotificationSettings, revokeChargingService and
 * getSubscriptionInfo pass the result to processResponse. Reading and updating notification
 * settings share the UpdateNotificationResponse type.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.SubscriptionInfo;
import com.talnebex.manmamanam.content.model.dao.SettingsDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteSettingsDaoImpl extends RemoteBaseDaoImpl implements SettingsDao {

    @Override
    public boolean updateNotificationSettings(NotificationType category, boolean enabled) {
        HttpRequest query = serverManager.getQueryBuilder().updateNotificationSettings(category, enabled);
        String responseStr = (serverManager.getResponse(query)).body;
        UpdateNotificationResponse response = deserializeJson(responseStr, UpdateNotificationResponse.class);
        // Returns true on success and also when err equals 5 even though isSuccessful is false; a
        // body that does not parse gives false.
        return response != null && (response.isSuccessful || response.err == 5);
    }

    @Override
    public List<NotificationSetting> getNotificationSettings() {
        HttpRequest query = serverManager.getQueryBuilder().getNotificationSettings();
        String responseStr = (serverManager.getResponse(query)).body;
        // The update response type is reused because it carries the notifySettings list.
        UpdateNotificationResponse getContentResponse = deserializeJson(responseStr, UpdateNotificationResponse.class);
        processResponse(getContentResponse);
        // isSuccessful is not checked; the list is returned whenever the body parsed, and it may
        // be null.
        return getContentResponse != null ? getContentResponse.notifySettings : null;
    }

    @Override
    public boolean updateNotificationToken(String token) {
        HttpRequest query = serverManager.getQueryBuilder().updateDeviceToken(token);
        String responseStr = (serverManager.getResponse(query)).body;
        SimpleResponse getContentResponse = deserializeJson(responseStr, SimpleResponse.class);
        // No processResponse call here; only the parse result and isSuccessful decide the outcome.
        return getContentResponse != null && getContentResponse.isSuccessful;
    }

    @Override
    public SimpleResponse revokeChargingService() {
        HttpRequest query = serverManager.getQueryBuilder().revokeSubscription();
        String responseStr = (serverManager.getResponse(query)).body;
        SimpleResponse getContentResponse = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(getContentResponse);
        // Returns the parsed response itself, which may be null, so the caller must check it and
        // its isSuccessful flag.
        return getContentResponse;
    }

    @Override
    public SubscriptionInfo getSubscriptionInfo() {
        HttpRequest query = serverManager.getQueryBuilder().getSubscriptionInfo();
        String responseStr = (serverManager.getResponse(query)).body;
        GetSubscriptionResponse getSubscriptionResponse = deserializeJson(responseStr, GetSubscriptionResponse.class);
        processResponse(getSubscriptionResponse);
        // As with the notification list, any parsed response yields its subscriptionInfo, whether
        // or not isSuccessful is set.
        return getSubscriptionResponse != null ? getSubscriptionResponse.subscriptionInfo : null;
    }


    private static class UpdateNotificationResponse extends SimpleResponse {
        public List<NotificationSetting> notifySettings;
    }
    private static class GetSubscriptionResponse extends SimpleResponse {
        public SubscriptionInfo subscriptionInfo;
    }
}
