/*
 * Runs keyword searches by handing the keyword unchanged to a remote search DAO, looked up from
 * DaoManager when the service is created. The DAO's SearchResult is returned as is.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.talnebex.manmamanam.content.model.DaoManager;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.SearchDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteSearchDaoImpl;

public class SearchService extends AbsService {
    SearchDao searchDao=DaoManager.getInstance().getDao(RemoteSearchDaoImpl.class, ServerType.REMOTE);

    public SearchResult search(String keyword){
        return searchDao.getSearchResult(keyword);
    }
}
