/*
 * Declares calls for showcase sections, keyed bundles, loopback click actions, and a commit keyed
 * by a view key and an address.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteDynamoCaseDaoImpl;

import java.util.List;

public interface DynamoCaseDao {


    /**
     * The return type is a class nested in RemoteDynamoCaseDaoImpl, so this interface depends on
     * that implementation class.
     */
    RemoteDynamoCaseDaoImpl.CommitCBCResponse commitCBC(String viewKey, String address);

    List<ListSection> loadShowCase();

    SectionBundle getBundle(String key);

    ClickAction getLoopbackAction(String key);

}
