/*
 * Declares the data calls behind academy screens, with no state or code of its own: public group
 * categories and single groups, section lists and keyed bundles, instructors, and call and chat
 * info looked up by consultation or by instructor id. Callers depend only on this interface, so
 * any implementation can be swapped in.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.CallRequestResponse;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PublicGroupsCategory;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;

import java.util.List;
import java.util.Map;

public interface AcademyDao {

    List<PublicGroupsCategory> getPublicGroupCategories();

    /**
     * Both keys and values are Long, and no ordering is declared for the returned map.
     */
    Map<Long, Long> getPublicGroupsCategoriesOnlineCount() ;

    PublicGroup getSingleGroupData(long groupId);

    List<ListSection> getAcademySections();

    SectionBundle getAcademyBundle(String bundleKey);

    /**
     * This id is a boxed Long, so callers may pass null, unlike the primitive long ids taken
     * elsewhere in this interface.
     */
    Instructor loadInstructor(Long id);

    /**
     * Takes a boxed consultation id plus a separate String id.
     */
    CallRequestResponse requestToCallFromServer(Long consultationId, String id);

    PhoneCallInfo getConsultationCallInfo(long consultationId);

    List<PhoneCallInfo> getInstructorCallInfo(long instructorId);

    ChatInfo getConsultationChatInfo(long consultationId);

    List<ChatInfo> getInstructorChatInfo(Long instructorId);
}
