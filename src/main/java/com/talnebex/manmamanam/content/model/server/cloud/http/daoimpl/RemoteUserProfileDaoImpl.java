/*
 * Loads and saves a full UserProfile over HTTP using the shared request, deserialize and
 * processResponse path. After parsing, both load and store copy the profile's User.UserId into
 * ChildrenInfo.id, so callers get children info tagged with its owner.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.dao.UserProfileDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteUserProfileDaoImpl extends RemoteBaseDaoImpl implements UserProfileDao {

    /**
     * Returns the profile only for a successful reply. This assumes such a reply always carries a
     * profile with a non-null User, since both are dereferenced whenever ChildrenInfo is present.
     */
    @Override
    public UserProfile load(long userID) {
        HttpRequest req = serverManager.getQueryBuilder().loadUserProfileQuery(userID);
        String response = serverManager.getResponse(req).body;
        GetUserProfileResponse profile = deserializeJson(response, GetUserProfileResponse.class);
        processResponse(profile);
        if (profile != null && profile.isSuccessful) {
            // children info carries the owning user's id
            if (profile.profile.ChildrenInfo != null) {
                profile.profile.ChildrenInfo.id = profile.profile.User.UserId;
            }
            return profile.profile;
        }
        return null;
    }

    @Override
    public List<UserProfile> getUserProfiles() {
        return null;
    }


    public static class GetUserProfileResponse extends SimpleResponse {
        public UserProfile profile;
    }

    /**
     * Returns Data even when isSuccessful is false. It gives null only when nothing was parsed or
     * Data is absent. Data.User must be non-null whenever ChildrenInfo is set.
     */
    @Override
    public UserProfile store(UserProfile user) {
        HttpRequest req = serverManager.getQueryBuilder().updateUserQuery(user);
        String response = serverManager.getResponse(req).body;
        SendUserProfileResponse responseUser = deserializeJson(response, SendUserProfileResponse.class);
        processResponse(responseUser);
        if (responseUser == null) {
            return null;
        }
        if (responseUser.Data != null && responseUser.Data.ChildrenInfo != null) {
            responseUser.Data.ChildrenInfo.id = responseUser.Data.User.UserId;
        }
        return responseUser.Data;
    }

    public static class SendUserProfileResponse extends SimpleResponse {
        public UserProfile Data;
    }
}
