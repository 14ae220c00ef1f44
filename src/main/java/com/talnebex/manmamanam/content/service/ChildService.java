/*
 * Keeps a local copy of children in step with the server. Create, update and delete go to the
 * remote DAO first and are mirrored locally only when the server accepts them, while listing reads
 * from the server alone.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.ChildrenDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteChildrenDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalChildrenDaoImpl;

import java.util.List;

public class ChildService extends AbsService {
    //region Fields
    private ChildrenDao localChildDao;
    private ChildrenDao remoteChildDao;
    //endregion

    //region Constructor
    public ChildService() {
        localChildDao = daoManager.getDao(LocalChildrenDaoImpl.class, ServerType.LOCAL);
        remoteChildDao = daoManager.getDao(RemoteChildrenDaoImpl.class, ServerType.REMOTE);
    }
    //endregion

    //region Methods
    public Child createChild(Child item) {
        Child createdChild = null;
        createdChild = remoteChildDao.store(item);
        // The local store gets the child returned by the server, not the one passed in.
        if (createdChild != null)
            localChildDao.store(createdChild);

        return createdChild;
    }

    public boolean deleteChild(Child item) {

        boolean result = remoteChildDao.deleteChild(item);
        if (result)
         localChildDao.deleteChild(item);

        return result;
    }

    public List<Child> getMothersChildren(Long Id) {
        List<Child> result = null;
        // Reads only from the server; the local DAO is not consulted.
        result = remoteChildDao.findChildren(Id);
        return result;
    }

    public Child updateChild(Child item){
        Child updateChild;
        updateChild = remoteChildDao.Update(item);
        // Unlike createChild, the local update uses the item passed in rather than the server's
        // result.
        if(updateChild!=null)
        localChildDao.Update(item);

        return updateChild;
    }
    //endregion
}
