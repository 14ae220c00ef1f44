/*
 * Declares listing, loading by id and storing UserProfile records.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.UserProfile;

import java.util.List;

public interface UserProfileDao {
    List<UserProfile> getUserProfiles();
    UserProfile load(long id);
    UserProfile store(UserProfile profile);
}
