/*
 * Shows a user's profile screen. It takes the user from the "USER" intent extra or from the
 * current session, builds the layout in onCreate, and fills it whenever LoadUserProfileTask
 * returns a UserProfile from UserService. The task runs on every onResume, and again when a back
 * press closes the last edit fragment, so saved edits show up on the screen. The edit buttons open
 * personal, contact or child edit fragments in profileContainer, and each fragment gets the user
 * id under "USER_TO_SHOW". A fragment counter, shared by the loadFragment overrides and
 * onBackPressed, decides whether back pops a fragment, reloads the profile, or ends the activity
 * with an "EDITED" result.
 */
package com.talnebex.manmamanam.content.android.module.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.talnebex.manmamanam.content.common.entity.ContactInfo;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.ProfileSettings;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.UserService;

import java.util.Date;

public class ProfileActivity extends StandardActivity {
    //Variables
    private MediaController mediaController = MediaController.getInstance();
    private UserService userService;

    /**
     * Set once in onCreate, from the extra or else from the session. Its UserId is the key for
     * every profile load and every edit fragment.
     */
    private User user = null;
    /**
     * Root of the inflated activity_profile layout. The load task looks up most of its fields
     * through this view.
     */
    private View rootView;
    private TextView nicknameTxt, usernameTxt, nameTxt;
    private ImageView profilePicImg;

    /**
     * The integer tells us to what level the local fragment stack is raised.
     */
    private int fragmentLoaded = 0;
    /**
     * Set as soon as any edit fragment is opened, whether or not anything is saved. It is reported
     * to the caller as the "EDITED" extra.
     */
    private boolean edited = false;

    /*
    LifeCycle
    *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The two layout flags exist from API 16 on. They are set before super.onCreate so the
        // content is laid out full screen behind the system bars.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // The extras may be missing or may lack "USER". In both cases user stays null and the
        // session user below is used.
        Bundle extras = getIntent().getExtras();
        userService = ApplicationContext.getInstance().getService(UserService.class);
        if (extras != null) {
            user = (User) extras.getSerializable("USER");
        }

        if (user == null) {
            // No user passed in, fall back to the current session's user
            user = UserConfig.currentUserSession.getUser();
        }

        // Inflated with no parent and then passed to setContentView, so findViewById calls on
        // rootView and on the activity reach the same views.
        rootView = getLayoutInflater().inflate(R.layout.activity_profile, null);

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nicknameTxt = (TextView) rootView.findViewById(R.id.nickname);
        usernameTxt = (TextView) rootView.findViewById(R.id.username);
        nameTxt = (TextView) rootView.findViewById(R.id.name);
        profilePicImg = (ImageView) rootView.findViewById(R.id.profile_image);

        View contactInfoLayout = rootView.findViewById(R.id.contactInfoLayout);
        View childInfoLayout = rootView.findViewById(R.id.childInfoLayout);
        View personalInfoEditBtn = rootView.findViewById(R.id.personalInfoEditBtn);
        View contactInfoEditBtn = rootView.findViewById(R.id.contactInfoEditBtn);
        View childInfoEditBtn = rootView.findViewById(R.id.childInfoEditBtn);

        // The contact section and the personal and contact edit buttons start hidden.
        // onPostExecute shows each one only when the loaded profile has contact info or marks it
        // editable.
        contactInfoLayout.setVisibility(View.GONE);
        childInfoLayout.setVisibility(View.GONE);
        personalInfoEditBtn.setVisibility(View.GONE);
        contactInfoEditBtn.setVisibility(View.GONE);

        setContentView(rootView);
        personalInfoEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edited = true;
                PersonalInfoEditFragment fragment = new PersonalInfoEditFragment();
                Bundle bundle = new Bundle();
                // Each edit fragment receives only the id and loads its own data. The back-press
                // reload later picks up whatever it saved.
                bundle.putLong("USER_TO_SHOW", user.UserId);
                fragment.setArguments(bundle);
                loadFragment(ProfileActivity.this, fragment, R.id.profileContainer, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
        });
        contactInfoEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edited = true;
                ContactInfoEditFragment fragment = new ContactInfoEditFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("USER_TO_SHOW", user.UserId);
                fragment.setArguments(bundle);
                loadFragment(ProfileActivity.this, fragment, R.id.profileContainer, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
        });
        childInfoEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edited = true;
                ChildInfoEditFragment fragment = new ChildInfoEditFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("USER_TO_SHOW", user.UserId);
                fragment.setArguments(bundle);
                loadFragment(ProfileActivity.this, fragment, R.id.profileContainer, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
        });


    }

    @Override
    protected synchronized void onResume() {
        // Runs on the first start, right after onCreate, and on every return to the activity, so
        // the screen is refreshed each time it comes back into view.
        new ProfileActivity.LoadUserProfileTask().execute(user.UserId);
        super.onResume();
    }


    /*
                  Methods
                   */
    private void loadPhoto(ImageView imageView, Media media) {
        // The user's nickname is the dialog title. The dialog is built around the tapped image
        // view and shown at once.
        MediaWrapper mediaWrapper = new MediaWrapper();
        mediaWrapper.media = media;
        mediaWrapper.title = user.Nickname;
        ImageViewDialog name = new ImageViewDialog(this, imageView, mediaWrapper);
        name.show();
    }

    /**
     * Displays a user's profile information on layout.
     */
    private void showUserProfile(final User user) {
        nicknameTxt.setText(user.getNickname());

        // Joins whichever names are present. For example, "Ann" and "Lee" give "Ann Lee", "Ann"
        // with a null last name gives "Ann", and two nulls give "".
        String name = "";
        if (user.FirstName != null) {
            name = user.FirstName;
            if (user.LastName != null)
                name = name + " " + user.LastName;
        } else if (user.LastName != null)
            name = user.LastName;
        nameTxt.setText(name);

        final ImageView image = profilePicImg;

        // A bitmap already held in memory is used as the image's placeholder while the picture
        // loads; otherwise the bundled sample drawable is used.
        if (user.ProfilePic != null) {
            Bitmap bitmap = mediaController.loadFromRam(user.ProfilePic);
            if (bitmap != null)
                mediaController.loadImage(image, user.getProfilePic(), null, bitmap, false);
            else
                mediaController.loadImage(image, user.getProfilePic(), null, R.drawable.samplepic_2, false);

            // The tap-to-enlarge listener is attached only for expandable media.
            if (user.getProfilePic().isExpandable) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPhoto(image, user.ProfilePic);
                    }
                });
            }
        }
    }


    @Override
    public void loadFragment(FragmentActivity callingActivity, Fragment fragment, int containerId, boolean addToBackStack, int inAnimation, int outAnimation) {
        // Counts each fragment this activity loads, so onBackPressed can tell when the stack is
        // back at the plain profile.
        ++fragmentLoaded;
        super.loadFragment(callingActivity, fragment, containerId, addToBackStack, inAnimation, outAnimation);
    }


    @Override
    public void loadFragment(FragmentActivity callingActivity, Fragment fragment, int containerId, boolean addToBackStack, int inAnimation, int outAnimation, int popInAnimation, int popOutAnimation) {
        ++fragmentLoaded;
        super.loadFragment(callingActivity, fragment, containerId, addToBackStack, inAnimation, outAnimation, popInAnimation, popOutAnimation);
    }

    @Override
    public void onBackPressed() {
        // Example: one edit fragment is open, so the count is 1. Back brings it to 0, which
        // reloads the profile and then pops the fragment. A second back brings it to -1, which
        // finishes the activity with RESULT_OK if an editor was ever opened.
        --fragmentLoaded;
        if (fragmentLoaded == 0) {
            // The session is initialised again before the reload, so the profile request runs
            // against a fresh local session after an edit.
            initLocalUserSession();
            new LoadUserProfileTask().execute(user.UserId);
        } else if (fragmentLoaded < 0 && edited) {

            // The caller receives RESULT_OK with EDITED=true. The return skips
            // super.onBackPressed, so finish() is the only exit on this path.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EDITED", true);
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }
        // Pops the fragment or closes the activity as usual. If the framework throws here, the
        // activity is finished instead of crashing.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            finish();
            ex.printStackTrace();
        }
    }


    /*
    AsyncTasks
     */
    private class LoadUserProfileTask extends CAsyncTask<Long, Void, UserProfile> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected UserProfile doInBackground(Long... params) {
            // Loads the profile for the single id passed to execute, which is always user.UserId
            // in this class.
            return userService.loadProfile(params[0]);
        }

        @Override
        protected void onPostExecute(final UserProfile user) {
            // Here "user" is the loaded UserProfile, which shadows the activity's User field. A
            // null result leaves the screen as it was.
            if (user != null) {
                ContactInfo contactInfo = user.getContactInfo();


                nicknameTxt.setText(user.User.getNickname());
                // Shows the user name if it is non-empty, and falls back to the contact phone
                // number. If neither is available, the field keeps its earlier text.
                if (user.User.getUserName() != null && !user.User.getUserName().isEmpty()) {
                    usernameTxt.setText(user.User.getUserName());
                } else if (contactInfo != null) {
                    usernameTxt.setText(contactInfo.getPhoneNumber());
                }

                String name = "";
                if (user.User.FirstName != null) {
                    name = user.User.FirstName;
                    if (user.User.LastName != null)
                        name = name + " " + user.User.LastName;
                } else if (user.User.LastName != null)
                    name = user.User.LastName;
                nameTxt.setText(name);


                Date birthDate = user.getBirthDate();
                if (birthDate != null)
                    ((TextView) rootView.findViewById(R.id.birthdate)).setText(Utils.getSimpleDate(birthDate));
                else
                    ((TextView) rootView.findViewById(R.id.birthdate)).setText(R.string.unknown);

                String birthplace = user.getBirthPlace();
                // A birthplace made only of whitespace counts as blank and shows the "unknown"
                // string resource.
                if (birthplace != null && !birthplace.trim().isEmpty())
                    ((TextView) rootView.findViewById(R.id.birthPlace)).setText(user.getBirthPlace());
                else
                    ((TextView) rootView.findViewById(R.id.birthPlace)).setText(R.string.unknown);

                // A gender code of 0 shows the "unknown" resource. Codes 1 and 2 each pick their
                // own fixed label, and any other non-zero code keeps the first default label.
                if (user.getGender() != 0) {
                    String gender = "نامشخص";
                    if (user.getGender() == 1)
                        gender = "مرد";
                    else if (user.getGender() == 2)
                        gender = "زن";
                    ((TextView) rootView.findViewById(R.id.gender)).setText(gender);
                } else
                    ((TextView) rootView.findViewById(R.id.gender)).setText(R.string.unknown);


                // The contact section is shown only when contact info exists. Each of its three
                // fields falls back to the "unknown" resource when its value is null.
                if (contactInfo != null) {

                    rootView.findViewById(R.id.contactInfoLayout).setVisibility(View.VISIBLE);

                    if (contactInfo.getPhoneNumber() != null)
                        ((TextView) rootView.findViewById(R.id.pnText)).setText(contactInfo.getPhoneNumber());
                    else
                        ((TextView) rootView.findViewById(R.id.pnText)).setText(R.string.unknown);

                    if (contactInfo.getEmailAddress() != null)
                        ((TextView) rootView.findViewById(R.id.emText)).setText(contactInfo.getEmailAddress());
                    else
                        ((TextView) rootView.findViewById(R.id.emText)).setText(R.string.unknown);

                    if (contactInfo.getAddress() != null)
                        ((TextView) rootView.findViewById(R.id.adText)).setText(contactInfo.getAddress());
                    else
                        ((TextView) rootView.findViewById(R.id.adText)).setText(R.string.unknown);

                    // Once this button or the personal edit button has been made visible, a later
                    // reload does not hide it again.
                    if (contactInfo.getSettings() != null && contactInfo.getSettings().isEditable)
                        rootView.findViewById(R.id.contactInfoEditBtn).setVisibility(View.VISIBLE);
                }

                ProfileSettings profileSettings = user.getSettings();
                if (profileSettings != null && profileSettings.isEditable) {
                    rootView.findViewById(R.id.personalInfoEditBtn).setVisibility(View.VISIBLE);
                }


                // The same picture logic is used here as in showUserProfile: a bitmap cached in
                // memory, or else the sample drawable, fills the view while the picture loads.
                if (user.User.ProfilePic != null) {
                    Bitmap bitmap = mediaController.loadFromRam(user.User.ProfilePic);
                    if (bitmap != null)
                        mediaController.loadImage(profilePicImg, user.User.getProfilePic(), null, bitmap, false);
                    else
                        mediaController.loadImage(profilePicImg, user.User.getProfilePic(), null, R.drawable.samplepic_2, false);

                    if (user.User.getProfilePic().isExpandable) {
                        profilePicImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picture is read from the loaded profile when the tap
                                // happens.
                                loadPhoto(profilePicImg, user.User.getProfilePic());
                            }
                        });
                    }
                }

            }
        }
    }

}
