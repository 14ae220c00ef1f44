/*
 * Reads and updates the signed-in user's data and logs out over HTTP, following the shared
 * request, deserialize and processResponse sequence. Unlike the shop methods, several results here
 * fall back to a non-null value when the reply is missing or failed. store returns its argument
 * and getMyScore returns zero. The two status updates are not served over this channel.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.dao.UserDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

public class RemoteUserDaoImpl extends RemoteBaseDaoImpl implements UserDao {

    /**
     * Returns the User found in the profile field of the parsed reply, or null when nothing could
     * be parsed.
     */
    @Override
    public User load(long userID) {
        HttpRequest req = serverManager.getQueryBuilder().loadBasicUserQuery(userID);
        String response = serverManager.getResponse(req).body;
        GetBasicUserResponse basicUserResponse = deserializeJson(response, GetBasicUserResponse.class);
        processResponse(basicUserResponse);
        return basicUserResponse == null ? null : basicUserResponse.profile;
    }

    /**
     * The update query takes a UserProfile, so the bare User is wrapped first. The server's copy
     * is returned only when the reply parsed, isSuccessful is true and Data is non-null. In every
     * other case the caller gets back the same user it passed in, so a failed update looks like an
     * unchanged result.
     */
    @Override
    public User store(User user) {
        UserProfile userProfile = new UserProfile();
        userProfile.User = user;
        HttpRequest req = serverManager.getQueryBuilder().updateUserQuery(userProfile);
        String response = serverManager.getResponse(req).body;
        UpdateProfileResponse updateProfileResponse = deserializeJson(response, UpdateProfileResponse.class);
        processResponse(updateProfileResponse);
        return updateProfileResponse != null && updateProfileResponse.isSuccessful && updateProfileResponse.Data != null ? updateProfileResponse.Data.User : user;
    }

    /**
     * Both status update overloads throw UnsupportedOperationException in this HTTP
     * implementation.
     */
    @Override
    public void updateUserStatus() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserStatus(RequestMessage.Peer_UpdateStatus statusUpdate) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the media id of propic goes into the request, so propic must be non-null.
     */
    @Override
    public Media setProfilePic(long userId, Media propic) {
        HttpRequest path = serverManager.getQueryBuilder().setProfilePic(propic.getMediaId());
        String resPath = serverManager.getResponse(path).body;
        SetProfilePicResponse setProfilePicResponse = deserializeJson(resPath, SetProfilePicResponse.class);
        processResponse(setProfilePicResponse);
        return setProfilePicResponse != null ? setProfilePicResponse.media : null;
    }

    /**
     * A missing reply yields 0. A parsed reply without a score yields null, because score is a
     * boxed Long.
     */
    @Override
    public Long getMyScore() {
        HttpRequest req = serverManager.getQueryBuilder().getMyScore();
        String response = serverManager.getResponse(req).body;
        GetUserScoreResponse getUserScoreResponse = deserializeJson(response, GetUserScoreResponse.class);
        processResponse(getUserScoreResponse);
        return getUserScoreResponse != null ? getUserScoreResponse.score : Long.valueOf(0L);
    }

    /**
     * True only when a reply was parsed and reports success. Any other outcome gives false.
     */
    @Override
    public boolean logout(String version) {
        HttpRequest req = serverManager.getQueryBuilder().logoutQuery();
        String responseStr = serverManager.getResponse(req).body;
        SimpleResponse response = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(response);
        return response != null && response.isSuccessful;
    }

    public static class GetBasicUserResponse extends SimpleResponse {
        public User profile;
    }

    public static class UpdateProfileResponse extends SimpleResponse {
        public UserProfile Data;
    }

    public static class GetUserScoreResponse extends SimpleResponse {
        public Long score;
    }

    public static class SetProfilePicResponse extends SimpleResponse {
        public Media media;
    }
}
