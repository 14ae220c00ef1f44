/*
 * Wraps the remote academy DAO. Section lists fetched from the server are reshaped by normalize
 * before they are returned, and every other call passes straight through. normalize rewrites a
 * section list in place. It drops empty sections, inserts a header section before any titled one,
 * and retypes or splits single-item and type 7 sections.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.CallRequestResponse;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PublicGroupsCategory;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.widget.ListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.AcademyDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteAcademyDaoImpl;

import java.util.List;
import java.util.Map;

public class AcademyService extends AbsService {

    //region Fields
    private AcademyDao remoteDao;
    //endregion

    //region Constructor
    public AcademyService() {
        remoteDao = daoManager.getDao(RemoteAcademyDaoImpl.class, ServerType.REMOTE);
    }
    //endregion

    public static void normalize(List<ListSection> sections) {
        if(sections == null)
            return;

        // The index is adjusted by hand as sections are inserted and removed. After each branch, i
        // points at the last section produced for the current input, so the loop's i++ moves on to
        // the next unprocessed one.
        for (int i = 0; i < sections.size(); i++) {
            ListSection section = sections.get(i);
            if (section.Items == null || section.Items.isEmpty()) {
                // Null or empty sections are removed, and i-- makes the loop revisit the same
                // index, which now holds the next section.
                sections.remove(i--);
            } else {
                ListSection titleSection;
                // The header is a type 0 section holding one blank ListItem, with the title,
                // image, description, HasMore and MoreAction copied in. It goes before the
                // original, and i++ keeps i on the original, which keeps its own title fields.
                if (section.Title != null || section.TitleImage != null) {
                    titleSection = new ListSection();

                    titleSection.TitleImage = section.TitleImage;
                    titleSection.Title = section.Title;
                    titleSection.Description = section.Description;
                    titleSection.HasMore = section.HasMore;

                    titleSection.Items = new ItemList();
                    titleSection.Items.Type = 0;
                    titleSection.Items.add(new ListItem());

                    titleSection.MoreAction = section.MoreAction;

                    sections.add(i++, titleSection);
                }

                // A single-item section of type 1, 9, 12, 21 or 23 is replaced by an untitled
                // section of 1000 plus the old type that holds the same item: insert at i, step to
                // the original, remove it, step back. Example: a type 9 section with one item at
                // index 3 becomes a type 1009 section at index 3. Sections of these types with
                // more items stay unchanged.
                if (section.Items.Type == 1 && section.Items.size() == 1) {
                    Object item = section.Items.get(0);
                    titleSection = new ListSection();
                    titleSection.Items = new ItemList();
                    titleSection.Items.Type = 1001;
                    titleSection.Items.add(item);
                    sections.add(i++, titleSection);
                    sections.remove(i--);
                } else if (section.Items.Type == 9 && section.Items.size() == 1) {
                    Object item = section.Items.get(0);
                    titleSection = new ListSection();
                    titleSection.Items = new ItemList();
                    titleSection.Items.Type = 1009;
                    titleSection.Items.add(item);
                    sections.add(i++, titleSection);
                    sections.remove(i--);
                } else if (section.Items.Type == 12 && section.Items.size() == 1) {
                    Object item = section.Items.get(0);
                    titleSection = new ListSection();
                    titleSection.Items = new ItemList();
                    titleSection.Items.Type = 1012;
                    titleSection.Items.add(item);
                    sections.add(i++, titleSection);
                    sections.remove(i--);
                } else if (section.Items.Type == 7) {
                    ItemList itemList = section.Items;
                    for (int j = 0; j < itemList.size(); j++) {
                        Object item = itemList.get(j);
                        ListSection newSection = new ListSection<>();
                        newSection.Items = new ItemList<>();
                        newSection.Items.Type = -7;
                        newSection.Items.add(item);
                        sections.add(i++, newSection);
                    }
                    sections.remove(i--);
                } else if (section.Items.Type == 21 && section.Items.size() == 1) {
                    Object item = section.Items.get(0);
                    titleSection = new ListSection();
                    titleSection.Items = new ItemList();
                    titleSection.Items.Type = 1021;
                    titleSection.Items.add(item);
                    sections.add(i++, titleSection);
                    sections.remove(i--);
                } else if (section.Items.Type == 23 && section.Items.size() == 1) {
                    Object item = section.Items.get(0);
                    titleSection = new ListSection();
                    titleSection.Items = new ItemList();
                    titleSection.Items.Type = 1023;
                    titleSection.Items.add(item);
                    sections.add(i++, titleSection);
                    sections.remove(i--);
                }
            }
        }
    }

    public SectionBundle getAcademyBundle(String query) {
        SectionBundle result = remoteDao.getAcademyBundle(query);
        // The bundle is normalized in place as a list of sections before it is returned.
        normalize(result);
        return result;
    }

    public List<ListSection> getAcademySections() {
        // Normalized in place; a null list from the DAO is returned as null.
        List<ListSection> result = remoteDao.getAcademySections();
        normalize(result);
        return result;
    }

    public PhoneCallInfo getConsultationCallInfo(long consultationId){
        return remoteDao.getConsultationCallInfo(consultationId);
    }

    public List<PhoneCallInfo> getInstructorCallInfo(long userId) {
        return remoteDao.getInstructorCallInfo(userId);
    }

    public Instructor loadInstructor(long userId) {
        return remoteDao.loadInstructor(userId);
    }

    public Map<Long, Long> getPublicGroupsCategoriesOnlineCount(){
       return remoteDao.getPublicGroupsCategoriesOnlineCount();
    }

    public PublicGroup getSingleGroupData(long id){ return remoteDao.getSingleGroupData(id);}

    public List<PublicGroupsCategory> getPublicGroupCategory() {
        return remoteDao.getPublicGroupCategories();
    }

    public CallRequestResponse requestToCallFromServer(Long consultingId,String mobile){
        return remoteDao.requestToCallFromServer(consultingId,mobile);
    }

    public List<ChatInfo> getInstructorChatInfo(Long userId) { return remoteDao.getInstructorChatInfo(userId);}

    public ChatInfo getConsultationChatInfo(long id){return remoteDao.getConsultationChatInfo(id);}
}
