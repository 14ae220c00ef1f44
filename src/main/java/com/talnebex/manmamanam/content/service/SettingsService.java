/*
 * Passes notification settings, the notification token and subscription queries straight to the
 * remote settings DAO, adding no logic or local storage of its own. The DAO is looked up once per
 * instance and held in a final field.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.SubscriptionInfo;
import com.talnebex.manmamanam.content.model.DaoManager;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.SettingsDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteBaseDaoImpl;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteSettingsDaoImpl;

import java.util.List;

public class SettingsService extends AbsService{
    private final SettingsDao remoteDao = DaoManager.getInstance().getDao(RemoteSettingsDaoImpl.class, ServerType.REMOTE);

    public boolean updateNotificationSettings(NotificationType entity_type, boolean newValue)
    {
        return remoteDao.updateNotificationSettings(entity_type, newValue);
    }

    public List<NotificationSetting> getNotificationSettings()
    {
        return remoteDao.getNotificationSettings();
    }

    /**
     * The token string is forwarded as given, and the boolean is whatever the remote DAO reports.
     */
    public boolean updateNotificationToken(String FCM_registration_token)
    {
        return remoteDao.updateNotificationToken(FCM_registration_token);
    }


    /**
     * The DAO names this operation revokeChargingService. Its RemoteBaseDaoImpl.SimpleResponse is
     * returned unchanged.
     */
    public RemoteBaseDaoImpl.SimpleResponse revokeSubscription()
    {
        return remoteDao.revokeChargingService();
    }

    public SubscriptionInfo getSubscriptionInfo()
    {
        return remoteDao.getSubscriptionInfo();
    }

}
