/*
 * Asks the server for its current date-time and returns it as a long.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.StandardEntity;
import com.talnebex.manmamanam.content.model.dao.ServerInfoDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

public class RemoteServerInfoDaoImpl extends RemoteBaseDaoImpl implements ServerInfoDao {
    @Override
    public long getCurrentDate() {
        HttpRequest query = serverManager.getQueryBuilder().serverCurrentDateQuery();
        String response = (serverManager.getResponse(query)).body;
        TimeEntity timeEntity = deserializeJson(response, TimeEntity.class);
        // Returns 0 when the body cannot be parsed or carries no dateTime.
        return timeEntity != null && timeEntity.dateTime != null ? timeEntity.dateTime : 0;
    }

    public static class TimeEntity extends StandardEntity {
        /**
         * Boxed Long, so a missing value can be detected as null; getCurrentDate does not check
         * any success flag on this entity.
         */
        public Long dateTime;
    }
}
