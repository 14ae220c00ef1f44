/*
 * Forwards each call to the remote showcase DAO. The two section loaders pass their results
 * through AcademyService.normalize before returning, so callers only see normalized sections,
 * while loopback actions and CBC commits are returned exactly as the DAO produces them.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.DynamoCaseDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteDynamoCaseDaoImpl;

import java.util.List;

public class DynamoCaseService extends AbsService {
    private DynamoCaseDao dynamoCaseDao;

    public DynamoCaseService(){
        dynamoCaseDao = this.daoManager.getDao(RemoteDynamoCaseDaoImpl.class, ServerType.REMOTE);
    }

    public ClickAction getLoopbackAction(String loopbackAction) {
        return dynamoCaseDao.getLoopbackAction(loopbackAction);
    }

    public List<ListSection> loadShowCase() {
        List<ListSection> listSections= dynamoCaseDao.loadShowCase();

        AcademyService.normalize(listSections);
        return listSections;
    }

    /**
     * The url goes to the DAO unchanged, and the returned bundle gets the same normalization as
     * loadShowCase.
     */
    public SectionBundle getDynamoBundle(String url){
        SectionBundle listSections= dynamoCaseDao.getBundle(url);
        AcademyService.normalize(listSections);
        return listSections;
    }

    public RemoteDynamoCaseDaoImpl.CommitCBCResponse commitCBC(String commitLoopBackAddress, String verifyCode) {
        return dynamoCaseDao.commitCBC(commitLoopBackAddress,verifyCode);
    }
}
