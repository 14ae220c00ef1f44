/*
 * Handles the signed-in user: session setup at login, profile and basic-user loading with local
 * caching, profile updates, profile pictures, logout and peer activity status. Most reads go to
 * the server first and write its answer into the local database through saveProfileLocal or
 * cascadeStoreLocal; loadBasicProfile tries the local copy first. Login paths put the session and
 * CMC into UserConfig, then call daoManager.init(), and announce userLoggedIn through
 * CallbackCenter. Status updates are throttled to one per two seconds per instance and sent as a
 * bit set over the socket DAO.
 */
package com.talnebex.manmamanam.content.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.ChildrenInfo;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.entity.UserSession;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.dao.ChildrenDao;
import com.talnebex.manmamanam.content.model.dao.UserDao;
import com.talnebex.manmamanam.content.model.dao.UserProfileDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteUserDaoImpl;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteUserProfileDaoImpl;
import com.talnebex.manmamanam.content.model.server.cloud.socket.daoimpl.SocketUserDaoImpl;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalChildrenDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalUserDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalUserProfileDaoImpl;

import java.sql.SQLException;
import java.util.List;

public class UserService extends AbsService {
    private UserDao remoteDao;
    private UserDao localDao;
    private UserDao socketDao;
    private UserProfileDao remoteProfileDao;
    private UserProfileDao localProfileDao;
    private ChildrenDao localChildDao;
    private Dao<ChildrenInfo, Long> localChildrenInfoDao;

    public UserService() {
        super();
        initDataAccesses();
    }

    /**
     * Runs from the constructor and again after login when the local or remote user DAO is null.
     * It reassigns every DAO field, including the ORMLite ChildrenInfo DAO built by createDao.
     */
    protected void initDataAccesses() {
        remoteDao = daoManager.getDao(RemoteUserDaoImpl.class, ServerType.REMOTE);
        localDao = daoManager.getDao(LocalUserDaoImpl.class, ServerType.LOCAL);
        socketDao = daoManager.getDao(SocketUserDaoImpl.class, ServerType.SOCKET);
        remoteProfileDao = daoManager.getDao(RemoteUserProfileDaoImpl.class,
                ServerType.REMOTE);
        localProfileDao = daoManager.getDao(LocalUserProfileDaoImpl.class,
                ServerType.LOCAL);
        localChildDao = daoManager.getDao(LocalChildrenDaoImpl.class, ServerType.LOCAL);
        localChildrenInfoDao = daoManager.createDao(ChildrenInfo.class);
    }

    public UserProfile loadProfile(final long userID) {
        localProfileDao.load(userID);

        // The server copy is the result. When present, it is saved locally as both the remote and
        // the local profile under userID. Save errors are only printed, and a null from the server
        // skips the save.
        final UserProfile remoteUserProfile = remoteProfileDao.load(userID);
        if (remoteUserProfile != null) {
            try {
                saveProfileLocal(remoteUserProfile, remoteUserProfile, userID);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return remoteUserProfile;
    }

    /**
     * Local-first: a cached User is returned without contacting the server. Only a miss goes to
     * the remote path, which caches what it fetches.
     */
    public User loadBasicProfile(long userID) {
        User localUser = localDao.load(userID);
        if (localUser != null)
            return localUser;

        return loadBasicUserFromRemote(userID);
    }

    /**
     * Always calls the server. A non-null result is cascade-stored with no existing local object,
     * and storage errors are printed without changing the return value.
     */
    public User loadBasicUserFromRemote(long userID) {
        final User remoteUser = remoteDao.load(userID);
        if (remoteUser != null) {
            try {
                cascadeStoreLocal(User.class, remoteUser, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return remoteUser;
    }

    public User loadBasicUserFromLocal(long userID) {
        return localDao.load(userID);
    }

    /**
     * Replaces the local record of a profile. Both objects get userID, and every stored child of
     * that user is deleted first so that children dropped on the server do not remain. Then the
     * profile is cascade-stored. Children are written back only when both profiles have
     * ChildrenInfo and the remote list is non-empty. Each remote child is paired with the local
     * child of equal Id, or with null when none matches.
     */
    private void saveProfileLocal(UserProfile remoteUserProfile,
                                  UserProfile localUserProfile, long userID) throws IllegalAccessException,
            SQLException {

        localUserProfile.UserId = userID;
        remoteUserProfile.UserId = userID;
        List<Child> saveChildren = localChildDao.findChildren(userID);
        if (saveChildren != null) {
            for (Child c : saveChildren) {
                localChildDao.deleteChild(c);
            }
        }
        cascadeStoreLocal(UserProfile.class, remoteUserProfile,
                localUserProfile);
        if (remoteUserProfile.ChildrenInfo != null && localUserProfile.ChildrenInfo!=null) {
            if (remoteUserProfile.ChildrenInfo.Children != null) {
                if (!remoteUserProfile.ChildrenInfo.Children.isEmpty()) {
                    for (Child child : remoteUserProfile.ChildrenInfo.Children) {
                        Child childInLocal = null;
                        if (localUserProfile.ChildrenInfo.Children != null)
                            for (Child lChild : localUserProfile.ChildrenInfo.Children) {
                                if (lChild.Id == child.Id) {
                                    childInLocal = lChild;
                                    break;
                                }
                            }
                        cascadeStoreLocal(Child.class, child, childInLocal);
                    }
                }
            }
        }
    }


    /**
     * Variant of updateProfileInfo for a profile already fetched from the server: no remote store
     * is made. A missing ChildrenInfo is filled from the local table keyed by User.UserId. Every
     * failure, including a null User, is printed rather than thrown.
     */
    private void updateProfileInfoLocal(final UserProfile responseUser) {
        try {
            if (responseUser == null) {
                return;
            }
            if (responseUser.ChildrenInfo == null) {
                try {
                    responseUser.ChildrenInfo = localChildrenInfoDao.queryForId(responseUser.User.UserId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            saveProfileLocal(responseUser, responseUser,
                    responseUser.getUserId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserProfile updateProfileInfo(UserProfile user) {

        // The server's answer is the result, and null means the store failed and nothing is saved
        // locally. On success, the answer is saved as the remote profile with the caller's object
        // as the local one, under the caller's UserId.
        final UserProfile responseUser = remoteProfileDao.store(user);
        try {
            if (responseUser == null)
                return null;
            if(responseUser.ChildrenInfo==null){
                try {
                    responseUser.ChildrenInfo=localChildrenInfoDao.queryForId(user.User.UserId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            saveProfileLocal(responseUser, user,
                    user.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseUser;

    }

    public void setProfilePic(long userID, Media propic) {
        // The returned media is set on the cached User, which is then stored again. When the user
        // is not cached, only the upload happens.
        Media responseMedia = remoteDao.setProfilePic(userID, propic);

        User user = localDao.load(userID);
        if (user != null) {
            user.setProfilePic(responseMedia);
            localDao.store(user);
        }
    }

    /**
     * setCurrentUserLocal runs first, so the session exists before the remote profile load. With
     * no cached user, the profile is fetched and saved synchronously and its User becomes the
     * result; if the fetch fails, the placeholder User holding only UserId is used. With a cached
     * user, that user is returned at once and the profile is refreshed on a new thread.
     */
    public User setCurrentUser(final LoginResponse userLogin, byte[] cmc) {
        User user;
        boolean localExist = setCurrentUserLocal(userLogin, cmc);
        if (!localExist) {
            UserProfile remoteUserProfile = remoteProfileDao.load(userLogin.UserId);
            if (remoteUserProfile != null) {
                user = remoteUserProfile.User;
                updateProfileInfo(remoteUserProfile);
            } else
                user = UserConfig.currentUserSession.getUser();
        } else {
            user = UserConfig.currentUserSession.getUser();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserProfile remoteUserProfile = remoteProfileDao.load(userLogin.UserId);
                    if (remoteUserProfile != null) {
                        updateProfileInfoLocal(remoteUserProfile);
                    }
                }
            }).start();
        }

        // The session is rebuilt with the chosen user before observers hear userLoggedIn. In the
        // cached case the background refresh may still be running at this point.
        UserConfig.currentUserSession = new UserSession(user, userLogin.sessionId, userLogin.sessionSecret);
        CallbackCenter.getInstance().notifyObservers(CallbackCenter.userLoggedIn);
        return user;
    }

    /**
     * Returns whether a User with this id was already stored. On a miss, the session holds a new
     * User carrying just UserId. daoManager.init() runs only after the session and CMC are set.
     */
    public boolean setCurrentUserLocal(final LoginResponse userLogin,
                                       byte[] cmc) {
        boolean localExist = true;
        User tmpUser = localDao.load(userLogin.UserId);
        if (tmpUser == null) {
            tmpUser = new User();
            tmpUser.UserId = userLogin.UserId;
            localExist = false;
        }
        UserConfig.currentUserSession = new UserSession(tmpUser, userLogin.sessionId, userLogin.sessionSecret);
        UserConfig.CMC = cmc;
        daoManager.init();
        if (localDao == null || remoteDao == null) {
            initDataAccesses();
        }

        return localExist;
    }

    /**
     * Unlike setCurrentUser, the session uses the caller's User, and observers hear of the login
     * before the server store. A non-null stored User replaces the session user and is cached
     * locally. On null, the session keeps the caller's User and null is returned.
     */
    public User setEnterInfo(User user, LoginResponse loginResponse, byte[] cmc) {
        UserConfig.currentUserSession = new UserSession(user, loginResponse.sessionId,
                loginResponse.sessionSecret);
        UserConfig.CMC = cmc;

        daoManager.init();

        CallbackCenter.getInstance().notifyObservers(CallbackCenter.userLoggedIn);

        if (localDao == null || remoteDao == null) {
            initDataAccesses();
        }

        User responseUser = remoteDao.store(user);
        if (responseUser != null) {
            UserConfig.currentUserSession = new UserSession(responseUser,
                    loginResponse.sessionId, loginResponse.sessionSecret);

            localDao.store(responseUser);
        }

        return responseUser;

    }

    /**
     * Local data is cleared only after the server confirms the logout; false leaves the database
     * and the session untouched.
     */
    public boolean logout(Context context, String version) {
        boolean result = remoteDao.logout(version);

        if (result) {
            clearLocal(context);
            return true;
        }

        return false;
    }

    /**
     * Afterwards UserConfig.currentUserSession is null, and setStatus needs a session, so it must
     * not run until the next login.
     */
    public void clearLocal(Context context) {
        daoManager.clearDb(context);
        UserConfig.currentUserSession = null;
    }

    /**
     * One throttle timestamp and one set of flags serve every peer of this instance; none of them
     * is kept per peer.
     */
    private long lastStatusTime = 0;
    private boolean typing = false;
    private boolean recordingVoice = false;
    private boolean sendingFile = false;
    private Integer sendingFileStatus = null;

    /**
     * Zeroing the timestamp lets the next setStatus call pass the throttle at once.
     */
    public void resetStatus(long peerId) {
        lastStatusTime = 0;
    }

    public void setStatus(long peerId, Boolean typing, Boolean recordingVoice,
                          Boolean sendingFile, Integer sendingFileSubType) {
        // A call within 2000 ms of the last send is dropped whole, flag changes included. After a
        // send at 10000 ms, a call at 11500 returns early and a call at 12000 goes through.
        if ((System.currentTimeMillis() - lastStatusTime) < 2000) {
            return;
        }

        // A null argument keeps the previous value, so the recording and sending flags persist
        // until they are set again.
        if (typing != null) {
            this.typing = typing;
        }
        if (recordingVoice != null) {
            this.recordingVoice = recordingVoice;
        }
        if (sendingFile != null) {
            this.sendingFile = sendingFile;

            if (sendingFile)
                sendingFileStatus = sendingFileSubType;
            else {
                sendingFileStatus = null;
            }
        }

        // The timestamp is set even when the status works out to 0 and nothing is sent. The sender
        // is the session user; the receiver is a public-group peer.
        lastStatusTime = System.currentTimeMillis();
        RequestMessage.Peer_Single sender = new RequestMessage.Peer_Single();
        sender.peer_id = UserConfig.currentUserSession.getUser().UserId;

        RequestMessage.Peer_PublicGroup receiver = new RequestMessage.Peer_PublicGroup();
        receiver.peer_id = peerId;

        updateUserStatus(sender, receiver, this.typing, this.recordingVoice,
                this.sendingFile, sendingFileStatus);

        // Typing is cleared after each send, so it has to be reported again on every call, unlike
        // recording and sending.
        this.typing = false;

    }

    private void updateUserStatus(RequestMessage.Peer sender,
                                  RequestMessage.Peer receiver, boolean typing, boolean recordingVoice,
                                  boolean sendingFile, Integer sendingFileStatus) {
        RequestMessage.Peer_UpdateStatus peer_UpdateStatus = new RequestMessage.Peer_UpdateStatus();
        peer_UpdateStatus.receiver = receiver;
        peer_UpdateStatus.sender = sender;

        peer_UpdateStatus.status = 0;

        // Status is a bit set: 1 typing, 2 recording voice, 4/8/0x10/0x20 sending by file subtype
        if (typing) {
            peer_UpdateStatus.status |= 1;
        }

        if (recordingVoice) {
            peer_UpdateStatus.status |= 2;
        }

        if (sendingFile) {
            // A null subtype takes the default case. Example: typing plus sending with subtype 2
            // gives 1 | 0x20 = 0x21. Subtype 64 adds no bit, and any unlisted subtype adds 8.
            switch (sendingFileStatus != null ? sendingFileStatus : -1) {
                case 1:
                    peer_UpdateStatus.status |= 4;
                    break;
                case 2:
                    peer_UpdateStatus.status |= 0x20;
                    break;
                case 4:
                    peer_UpdateStatus.status |= 0x10;
                    break;
                case 64:
                    break;
                default:
                    peer_UpdateStatus.status |= 8;
                    break;
            }
        }

        // A status of 0 is never sent, so flags turning off are not transmitted on their own.
        if (peer_UpdateStatus.status != 0) {
            socketDao.updateUserStatus(peer_UpdateStatus);
        }

    }

    public Long getMyScore() {
        return remoteDao.getMyScore();
    }
}
