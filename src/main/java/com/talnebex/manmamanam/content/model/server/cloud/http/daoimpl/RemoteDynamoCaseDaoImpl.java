/*
 * Fetches dynamic section lists, section bundles and click actions from the server, and commits a
 * data string together with an OTP. Each method builds a request with the query builder,
 * deserializes the body, runs processResponse on it and then extracts its result. Section replies
 * reuse the response classes nested in RemoteAcademyDaoImpl, so their fields must keep matching
 * what these endpoints send.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.dao.DynamoCaseDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteDynamoCaseDaoImpl extends RemoteBaseDaoImpl implements DynamoCaseDao {

    /**
     * The Jackson annotation routes this field through the custom ClickAction deserializer in
     * EntityUtils instead of default binding.
     */
    public static class GetLoopbackActionResponse extends SimpleResponse{
        @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
        public ClickAction action;
    }

    /**
     * Same custom action parsing as GetLoopbackActionResponse, used for the commit reply.
     */
    public static class CommitCBCResponse extends SimpleResponse{
        @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
        public ClickAction action;
    }

    @Override
    public ClickAction getLoopbackAction(String data) {
        HttpRequest query = serverManager.getQueryBuilder().getLoopbackActionQuery(data);
        String responseStr = serverManager.getResponse(query).body;
        GetLoopbackActionResponse getLoopbackActionResponse = deserializeJson(responseStr, GetLoopbackActionResponse.class);
        processResponse(getLoopbackActionResponse);

        return getLoopbackActionResponse == null ? null : getLoopbackActionResponse.action;
    }

    @Override
    public List<ListSection> loadShowCase() {
        HttpRequest query = serverManager.getQueryBuilder().getDynamoShowcaseQuery();
        String responseStr = serverManager.getResponse(query).body;
        RemoteAcademyDaoImpl.GetAcademySectionsResponse getAcademySectionsResponse = deserializeJson(responseStr, RemoteAcademyDaoImpl.GetAcademySectionsResponse.class);

        processResponse(getAcademySectionsResponse);

        return getAcademySectionsResponse == null ? null : getAcademySectionsResponse.sections;
    }

    @Override
    public SectionBundle getBundle(String data) {

        HttpRequest query = serverManager.getQueryBuilder().getDynamoBundleQuery(data);
        String responseStr = serverManager.getResponse(query).body;
        RemoteAcademyDaoImpl.GetAcademyBundleResponse getAcademySectionsResponse = deserializeJson(responseStr, RemoteAcademyDaoImpl.GetAcademyBundleResponse.class);
        processResponse(getAcademySectionsResponse);

        SectionBundle bundle = null;
        if (getAcademySectionsResponse != null && getAcademySectionsResponse.isSuccessful && getAcademySectionsResponse.sections != null) {
            bundle = new SectionBundle(getAcademySectionsResponse.sections);
            bundle.title = getAcademySectionsResponse.title;
            bundle.shareInfo = getAcademySectionsResponse.shareInfo;
            bundle.description = getAcademySectionsResponse.description;
            bundle.cover = getAcademySectionsResponse.cover;
        }

        return bundle;
    }

    @Override
    public CommitCBCResponse commitCBC(String data, String otp) {
        HttpRequest query = serverManager.getQueryBuilder().commitCBCQuery(data, otp);
        String responseStr = serverManager.getResponse(query).body;
        CommitCBCResponse simpleResponse = deserializeJson(responseStr, CommitCBCResponse.class);
        processResponse(simpleResponse);

        return simpleResponse;
    }

}
