/*
 * Registers profile, profile-picture, score and child routes on Backend over the shared Store.
 * GetProfile returns a copy from profile(), which fills ChildrenInfo from Store.children, and
 * removes Settings and ContactInfo when the profile belongs to another user. UpdateProfile first
 * checks that any UserId in the data matches the caller. It then merges that JSON into the
 * caller's own UserProfile while holding a lock on it. A score is counted from comment owners,
 * likes and bookmarks.
 */
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.ChildrenInfo;
import com.talnebex.manmamanam.content.common.entity.ContactInfo;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.ProfileSettings;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend.ApiError;
import backend.Backend.Call;

/**
 * Part of the replacement backend: profiles, profile pictures, scores and a mother's children.
 */
class Profile
{
    static void routes(Backend b)
    {
        Store s = b.store;
        ObjectMapper merging = b.json.copy().setDefaultMergeable(true);
        b.route("Profile/GetProfile", c -> {
            UserProfile profile = profile(b, c.id("User"));
            if (profile.UserId != c.user().UserId)
            {
                // another user's profile: neither editable nor with its contact details
                profile.Settings = null;
                profile.ContactInfo = null;
            }
            c.put("profile", profile);
        });
        b.route("Profile/GetBasicProfile", c -> c.put("profile", user(b, c.id("User")).User));
        b.route("Profile/UpdateProfile", c -> {
            UserProfile own = c.user();
            synchronized (own)
            {
                try
                {
                    long userId = b.json.readTree(c.need("data")).path("UserId").asLong(own.UserId);
                    if (userId != own.UserId)
                        throw new ApiError(Backend.ACCESS_DENIED, "Only its own user may edit a profile.");
                    merging.readerForUpdating(own).readValue(c.need("data"));
                }
                catch (IOException e)
                {
                    throw new ApiError(Backend.INVALID_ARGUMENTS, "data is not a profile");
                }
                own.User.UserId = own.UserId;
            }
            c.put("Data", profile(b, own.UserId));
        });
        b.route("Profile/UpdateProfilePic", c -> c.put("mediaUploadUri", b.uploadUri(b.newMedia(1))));
        b.route("Profile/SetProfilePic", c -> {
            long mediaId = c.id("mediaId");
            Media media = s.media.get(mediaId);
            if (media == null || !b.files.containsKey(mediaId))
                throw new ApiError(Backend.NOT_FOUND, "This picture was not uploaded.");
            c.user().User.ProfilePic = media;
            c.put("media", media);
        });
        b.route("Profile/GetScore", c -> c.put("score", score(b, c.user().UserId)));
        b.route("Child/GetChilds", c -> c.put("childs", children(b, c.user().UserId)));
        b.route("Child/CreateChild", c -> {
            Child child = child(b, c);
            child.Id = s.nextId();
            child.RegisterDate = new Date();
            child.Parent = c.user().User;
            s.children.put(child.Id, child);
            c.put("child", child);
        });
        b.route("Child/UpdateChild", c -> {
            Child child = child(b, c);
            Child stored = s.children.get(child.Id);
            if (stored == null || stored.Parent.UserId != c.user().UserId)
                throw new ApiError(Backend.NOT_FOUND, "No such child");
            child.Parent = stored.Parent;
            child.RegisterDate = stored.RegisterDate;
            s.children.put(child.Id, child);
            c.put("child", child);
        });
        b.route("Child/DeleteChild", c -> {
            Child stored = s.children.get(c.id("id"));
            if (stored == null || stored.Parent.UserId != c.user().UserId)
                throw new ApiError(Backend.NOT_FOUND, "No such child");
            s.children.remove(stored.Id);
        });
    }

    /** A new user signed in with a phone number: an empty profile the user fills in. */
    static UserProfile newUser(Backend b, String phone)
    {
        UserProfile profile = new UserProfile();
        profile.UserId = b.store.nextId();
        profile.User = new User();
        profile.User.UserId = profile.UserId;
        profile.JoinDate = new Date();
        profile.Settings = editable();
        profile.ContactInfo = new ContactInfo();
        profile.ContactInfo.PhoneNumber = phone;
        profile.ContactInfo.Settings = editable();
        b.store.users.put(profile.UserId, profile);
        return profile;
    }

    private static ProfileSettings editable()
    {
        ProfileSettings settings = new ProfileSettings();
        settings.isEditable = true;
        return settings;
    }

    private static UserProfile user(Backend b, long userId)
    {
        UserProfile profile = b.store.users.get(userId);
        if (profile == null)
            throw new ApiError(Backend.NOT_FOUND, "No such user: " + userId);
        return profile;
    }

    private static UserProfile profile(Backend b, long userId)
    {
        UserProfile profile = b.copy(user(b, userId), UserProfile.class);
        if (profile.ChildrenInfo == null)
            profile.ChildrenInfo = new ChildrenInfo();
        profile.ChildrenInfo.Children = children(b, userId);
        profile.ChildrenInfo.hasKids = profile.ChildrenInfo.hasKids || !profile.ChildrenInfo.Children.isEmpty();
        return profile;
    }

    private static List<Child> children(Backend b, long userId)
    {
        return b.store.children.values().stream().filter(x -> x.Parent.UserId == userId)
                .sorted((x, y) -> Long.compare(x.Id, y.Id)).collect(Collectors.toList());
    }

    private static Child child(Backend b, Call c)
    {
        try
        {
            Child child = b.json.readValue(c.need("childData"), Child.class);
            if (child.Name == null || child.Name.trim().isEmpty())
                throw new ApiError(Backend.INVALID_ARGUMENTS, "نام فرزند خالی است.");
            return child;
        }
        catch (IOException e)
        {
            throw new ApiError(Backend.INVALID_ARGUMENTS, "childData is not a child");
        }
    }

    /** Ten points a comment, one a like and one a bookmark. */
    private static long score(Backend b, long userId)
    {
        long comments = b.store.commentOwners.values().stream().filter(id -> id == userId).count();
        long likes = b.store.likes.values().stream().filter(set -> set.contains(userId)).count();
        long bookmarks = b.store.bookmarks.getOrDefault(userId, new java.util.HashSet<>()).size();
        return 10 * comments + likes + bookmarks;
    }
}
