/*
 * Fetches academy content from the remote server: public group categories and their online counts,
 * single groups, academy sections and bundles, instructors, and consultation call and chat
 * details. Every method takes the same path. It asks serverManager's query builder for an
 * HttpRequest and sends it with getResponse. It then deserializes the body into one of the nested
 * SimpleResponse subclasses and hands that to processResponse, so a failed response is broadcast
 * as an error, before unwrapping the payload. serverManager is assigned by setServerManager in
 * RemoteBaseDaoImpl and must be set before any call.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.CallRequestResponse;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PublicGroupsCategory;
import com.talnebex.manmamanam.content.common.profiler.TimeTracker;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.dao.AcademyDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;
import java.util.Map;

/**
 * Implements AcademyDao as a thin network layer that keeps no state beyond the inherited
 * serverManager, so each call sends a fresh request.
 */
public class RemoteAcademyDaoImpl extends RemoteBaseDaoImpl implements AcademyDao
{
    /**
     * Returns null only when deserializeJson yields null. An unsuccessful response still returns
     * its groupCategories field, whatever the JSON held there, after processResponse has reported
     * the error.
     */
    @Override
    public List<PublicGroupsCategory> getPublicGroupCategories()
    {
        HttpRequest query = serverManager.getQueryBuilder().getPublicGroupCategoriesQuery();
        String responseStr = serverManager.getResponse(query).body;

        GetPublicGroupCategoriesResponse getPublicGroupCategoriesResponse = deserializeJson(responseStr, GetPublicGroupCategoriesResponse.class);
        processResponse(getPublicGroupCategoriesResponse);
        return getPublicGroupCategoriesResponse == null ? null : getPublicGroupCategoriesResponse.groupCategories;
    }

    @Override
    public List<ListSection> getAcademySections()
    {
        HttpRequest query = serverManager.getQueryBuilder().getAcademySectionsQuery();
        String responseStr = serverManager.getResponse(query).body;

        // Timing starts after getResponse has returned, so the tracked span covers only parsing
        // the sections JSON and not the network round trip.
        TimeTracker tt = TimeTracker.begin("RemoteAcademyDaoImpl showcase");
        GetAcademySectionsResponse getAcademySectionsResponse = deserializeJson(responseStr, GetAcademySectionsResponse.class);
        TimeTracker.end(tt, null);
        processResponse(getAcademySectionsResponse);
        return getAcademySectionsResponse != null ? getAcademySectionsResponse.sections : null;
    }

    @Override
    public SectionBundle getAcademyBundle(String Id)
    {
        HttpRequest query = serverManager.getQueryBuilder().getAcademyBundleQuery(Id);
        String responseStr = serverManager.getResponse(query).body;
        GetAcademyBundleResponse getAcademySectionsResponse = deserializeJson(responseStr, GetAcademyBundleResponse.class);
        processResponse(getAcademySectionsResponse);
        // Unlike the other lookups, this one checks isSuccessful itself. A null response, a
        // failure flag or missing sections all give null, so any returned bundle has a section
        // list; for example, a successful response without sections yields null.
        if (getAcademySectionsResponse == null || !getAcademySectionsResponse.isSuccessful || getAcademySectionsResponse.sections == null)
            return null;
        SectionBundle sectionBundle = new SectionBundle(getAcademySectionsResponse.sections);
        sectionBundle.title = getAcademySectionsResponse.title;
        sectionBundle.shareInfo = getAcademySectionsResponse.shareInfo;
        sectionBundle.description = getAcademySectionsResponse.description;
        sectionBundle.cover = getAcademySectionsResponse.cover;
        return sectionBundle;

    }

    /**
     * Same request, parse and report path. The map comes straight from categoriesOnlineInfo, and
     * the result is null when deserialization yields null.
     */
    @Override
    public Map<Long, Long> getPublicGroupsCategoriesOnlineCount()
    {
        HttpRequest query = serverManager.getQueryBuilder().getPublicGroupCategoriesOnlineCountQuery();
        String responseStr = serverManager.getResponse(query).body;

        GetPublicGroupCategoriesOnlineCountResponse getPublicGroupCategoriesOnlineCountResponse = deserializeJson(responseStr, GetPublicGroupCategoriesOnlineCountResponse.class);
        processResponse(getPublicGroupCategoriesOnlineCountResponse);
        return getPublicGroupCategoriesOnlineCountResponse == null ? null : getPublicGroupCategoriesOnlineCountResponse.categoriesOnlineInfo;
    }

    /**
     * The id goes to getSingleGroupDataQuery, and the group field is returned even when
     * processResponse has just reported a failure.
     */
    @Override
    public PublicGroup getSingleGroupData(long id)
    {
        HttpRequest query = serverManager.getQueryBuilder().getSingleGroupDataQuery(id);
        String responseStr = serverManager.getResponse(query).body;
        GetSingleGroupDataResponse getSingleGroupDataResponse = deserializeJson(responseStr, GetSingleGroupDataResponse.class);
        processResponse(getSingleGroupDataResponse);
        return getSingleGroupDataResponse == null ? null : getSingleGroupDataResponse.group;
    }


    //INSTRUCTOR AND CALL

    @Override
    public Instructor loadInstructor(Long Id)
    {
        // The boxed Id is handed to getInstructorQuery as is. The instructor field is returned, or
        // null when deserialization yields null.
        HttpRequest query = serverManager.getQueryBuilder().getInstructorQuery(Id);
        String responseStr = serverManager.getResponse(query).body;
        GetInstructorResponse getInstructorResponse = deserializeJson(responseStr, GetInstructorResponse.class);
        processResponse(getInstructorResponse);
        return getInstructorResponse == null ? null : getInstructorResponse.instructor;
    }


    /**
     * Returns a single PhoneCallInfo taken from consultationCallInfo, whereas
     * getInstructorCallInfo below returns a list for an instructor id.
     */
    @Override
    public PhoneCallInfo getConsultationCallInfo(long Id)
    {
        HttpRequest query = serverManager.getQueryBuilder().getConsultationCallInfoQuery(Id);
        String responseStr = serverManager.getResponse(query).body;
        GetConsultationCallInfoResponse getConsultationCallInfoResponse = deserializeJson(responseStr, GetConsultationCallInfoResponse.class);
        processResponse(getConsultationCallInfoResponse);
        return getConsultationCallInfoResponse == null ? null : getConsultationCallInfoResponse.consultationCallInfo;
    }

    /**
     * Same path as getConsultationCallInfo, but unwraps the list in instructorCallInfoes.
     */
    @Override
    public List<PhoneCallInfo> getInstructorCallInfo(long Id) {
        HttpRequest query = serverManager.getQueryBuilder().getInstructorCallInfoQuery(Id);
        String responseStr = serverManager.getResponse(query).body;
        GetInstructorCallInfoResponse getConsultationCallInfoResponse = deserializeJson(responseStr, GetInstructorCallInfoResponse.class);
        processResponse(getConsultationCallInfoResponse);
        return getConsultationCallInfoResponse == null ? null : getConsultationCallInfoResponse.instructorCallInfoes;
    }

    /**
     * Unlike the other methods, this one returns a CallRequestResponse built here rather than a
     * payload field, and it decides which failures reach processResponse.
     */
    @Override
    public CallRequestResponse requestToCallFromServer(Long Id, String mobileNumber) {
        // Stays null unless the server reports success or one of the failures handled below.
        CallRequestResponse callRequestResponse=null;
        HttpRequest query = serverManager.getQueryBuilder().requestToCallFromServerQuery(Id,mobileNumber);
        String responseStr = serverManager.getResponse(query).body;
        SimpleResponse simpleResponse= deserializeJson(responseStr, SimpleResponse.class);


        // processResponse ignores null, so when the body deserializes to null nothing is broadcast
        // and the caller gets null.
        if(simpleResponse==null)
        {
            processResponse(null);
        }
        else
        {
            if(simpleResponse.isSuccessful)
            {
                // On success the server's flag and msg are copied into a new CallRequestResponse;
                // err is not carried over.
                callRequestResponse=new CallRequestResponse();
                callRequestResponse.isSuccessful=simpleResponse.isSuccessful;
                callRequestResponse.msg=simpleResponse.msg;

            }
            else
            {

                // A failure with a non-empty msg and err 5 or 11 goes back to the caller instead
                // of being broadcast. For example, err 11 with a msg gives a result with
                // isSuccessful false and that msg, while err 5 with an empty msg falls through to
                // processResponse.
                if(simpleResponse.msg!=null&&!simpleResponse.msg.isEmpty()&&(simpleResponse.err==5||simpleResponse.err==11))
                {
                    callRequestResponse=new CallRequestResponse();
                    callRequestResponse.isSuccessful=simpleResponse.isSuccessful;
                    callRequestResponse.msg=simpleResponse.msg;
                }
                else
                {
                    // processResponse reports this failure, and the caller sees a null result.
                    processResponse(simpleResponse);
                }

            }
        }

        return callRequestResponse;
    }

    //CHAT
    @Override
    public List<ChatInfo> getInstructorChatInfo(Long Id) {
        // Returns the list in instructorChatInfo for the given instructor Id, or null when
        // deserialization yields null.
        HttpRequest query = serverManager.getQueryBuilder().getInstructorChatInfoQuery(Id);
        String responseStr = serverManager.getResponse(query).body;
        GetInstructorChatInfoResponse getInstructorChatInfoResponse = deserializeJson(responseStr, GetInstructorChatInfoResponse.class);
        processResponse(getInstructorChatInfoResponse);
        return getInstructorChatInfoResponse == null ? null : getInstructorChatInfoResponse.instructorChatInfo;
    }

    @Override
    public ChatInfo getConsultationChatInfo(long Id) {
        // Single-ChatInfo counterpart of getInstructorChatInfo, unwrapped from
        // consultationChatInfo.
        HttpRequest query = serverManager.getQueryBuilder().getConsultationChatInfoQuery(Id);
        String responseStr = serverManager.getResponse(query).body;
        GetConsultationChatInfoResponse getConsultationChatInfoResponse = deserializeJson(responseStr, GetConsultationChatInfoResponse.class);
        processResponse(getConsultationChatInfoResponse);
        return getConsultationChatInfoResponse == null ? null : getConsultationChatInfoResponse.consultationChatInfo;
    }

    //Responses
    public static class GetAcademySectionsResponse extends SimpleResponse
    {
        /**
         * Each response type adds its payload fields to SimpleResponse's err, msg and
         * isSuccessful, and deserializeJson fills it from the body.
         */
        public List<ListSection> sections;
    }

    public static class GetAcademyBundleResponse extends SimpleResponse
    {
        /**
         * Carries the sections plus the four fields that getAcademyBundle copies into
         * SectionBundle after construction.
         */
        public List<ListSection> sections;
        public String title;
        public String shareInfo;
        public String description;
        public Media cover;
    }

    public static class GetPublicGroupCategoriesResponse extends SimpleResponse
    {
        public List<PublicGroupsCategory> groupCategories;
    }

    public static class GetInstructorResponse extends SimpleResponse
    {
        public Instructor instructor;
    }

    public static class GetConsultationCallInfoResponse extends SimpleResponse
    {
        public PhoneCallInfo consultationCallInfo;
    }

    public static class GetInstructorCallInfoResponse extends SimpleResponse
    {
        public List<PhoneCallInfo> instructorCallInfoes;
    }

    public static class GetConsultationChatInfoResponse extends SimpleResponse
    {
        public ChatInfo consultationChatInfo;
    }

    public static class GetInstructorChatInfoResponse extends SimpleResponse
    {
        public List<ChatInfo> instructorChatInfo;
    }

    public static class GetPublicGroupCategoriesOnlineCountResponse extends SimpleResponse
    {
        /**
         * Returned unchanged by getPublicGroupsCategoriesOnlineCount.
         */
        public Map<Long,Long> categoriesOnlineInfo;
    }

    public static class GetSingleGroupDataResponse extends SimpleResponse
    {
        public PublicGroup group;
    }

}
