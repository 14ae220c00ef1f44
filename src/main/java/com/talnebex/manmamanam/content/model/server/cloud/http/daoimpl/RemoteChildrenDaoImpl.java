/*
 * Stores, updates, deletes and lists Child records on the remote server. store and Update first
 * read the body as a generic map and treat it as a GetChildResponse only when it has an
 * isSuccessful key; otherwise they return the child they were given. deleteChild and findChildren
 * use the usual parse, report and unwrap path, with deleteChild counting a not-found error as
 * success.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.model.dao.ChildrenDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class RemoteChildrenDaoImpl extends RemoteBaseDaoImpl implements ChildrenDao {

    @Override
    public Child store(Child child) {
        HttpRequest query = serverManager.getQueryBuilder().CreateChildQuery(child);
        String response = serverManager.getResponse(query).body;

        Map<String, Object> map = deserializeJsonMap(response);
        Child resultChild;
        // A body that parses to a map without an isSuccessful key returns the same child object
        // that was passed in. A body with the key returns the server's child field after
        // processResponse has reported any failure.
        if (map != null && map.containsKey("isSuccessful"))
        {
            GetChildResponse responses = deserializeJson(response, GetChildResponse.class);
            processResponse(responses);
            //noinspection ConstantConditions
            resultChild = responses == null ? null : responses.child;
        }
        else
        {
            resultChild = child;
        }
        return resultChild;
    }



    @Override
    public boolean deleteChild(Child children) {
        HttpRequest query = serverManager.getQueryBuilder().DeleteChildQuery(children);
        String responseStr = serverManager.getResponse(query).body;

        GetChildResponse response = deserializeJson(responseStr, GetChildResponse.class);
        processResponse(response);
        // Deletion counts as done when the server reports success or fails with err 404
        // (HttpURLConnection.HTTP_NOT_FOUND). processResponse has still broadcast that 404 as an
        // error before true is returned.
        return response != null && (response.isSuccessful || (!response.isSuccessful && response.err == HttpURLConnection.HTTP_NOT_FOUND));
    }


    @Override
    public List<Child> findChildren(long parentId)
    {
        HttpRequest query = serverManager.getQueryBuilder().GetMothersChildsQuery();
        String responseStr = serverManager.getResponse(query).body;

        ChildResultResponse t = deserializeJson(responseStr, ChildResultResponse.class);
        // Returns the childs list, or null when deserialization yields null; a failed response
        // still returns its list field after being reported.
        processResponse(t);
        return t == null ? null : t.childs;
    }

    @Override
    public Child Update(Child child) {
        HttpRequest query = serverManager.getQueryBuilder().UpdateChildQuery(child);
        String response = serverManager.getResponse(query).body;

        Map<String, Object> map = deserializeJsonMap(response);
        Child resultNotes;
        // Same map check as store: without an isSuccessful key, the child that was passed in is
        // returned as the result.
        if (map != null && map.containsKey("isSuccessful"))
        {
            GetChildResponse responses = deserializeJson(response, GetChildResponse.class);
            processResponse(responses);
            //noinspection ConstantConditions
            resultNotes = responses == null ? null : responses.child;
        }
        else
        {
            resultNotes = child;
        }
        return resultNotes;
    }

    //Response
    public static class GetChildResponse extends SimpleResponse
    {
        /**
         * Used by store, Update and deleteChild; only store and Update read the child field.
         */
        public Child child;
    }

    public static class ChildResultResponse extends SimpleResponse
    {
        /**
         * Returned by findChildren.
         */
        public List<Child> childs;
    }

}
