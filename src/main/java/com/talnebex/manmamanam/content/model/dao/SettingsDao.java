/*
 * Declares notification settings reads and per-type updates, push token updates, subscription
 * info, and revoking a charging service. It extends ServerDao, so it receives an IServerManager.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.SubscriptionInfo;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteBaseDaoImpl;

import java.util.List;

public interface SettingsDao extends ServerDao {

    List<NotificationSetting> getNotificationSettings();

    boolean updateNotificationSettings(NotificationType notificationType, boolean setting);

    boolean updateNotificationToken(String token);

    SubscriptionInfo getSubscriptionInfo();

    /**
     * The return type is a class nested in RemoteBaseDaoImpl, so this interface depends on that
     * implementation class.
     */
    RemoteBaseDaoImpl.SimpleResponse revokeChargingService();
}
