/*
 * Reads the server's current date as a long through a remote DAO that the constructor looks up via
 * the inherited daoManager. Every call goes back to the DAO, with nothing cached.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.ServerInfoDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteServerInfoDaoImpl;

public class ServerInfoService extends AbsService{

    private ServerInfoDao serverInfoDao;
    public ServerInfoService()
    {
        serverInfoDao = daoManager.getDao(RemoteServerInfoDaoImpl.class, ServerType.REMOTE);
    }

    public long getCurrentDate()
    {
        return serverInfoDao.getCurrentDate();
    }
}
