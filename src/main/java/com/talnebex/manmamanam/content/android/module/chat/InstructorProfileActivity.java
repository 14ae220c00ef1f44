/*
 * Shows one instructor's profile screen. The header is filled at once from launch extras, then the
 * full record is fetched in the background and bound into the profile, expertise tags, phone and
 * chat consultation rows, rating summary and reviews. onCreate registers for review callbacks,
 * fills the header and starts loadInstructor, whose result is stored in the instructor field and
 * passed to bind, which hands each section to bindSessionList, bindChatList and bindReviewList.
 * Review changes arrive either through CallbackCenter in callback or as a result from the comment
 * screen in onActivityResult. Both paths update instructor.Reviews and the reviewsList rows
 * together, with review rows starting at child index 2.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.ctoast.CToast;
import com.belvotix.core.android.widget.tagview.Tag;
import com.belvotix.core.android.widget.tagview.TagView;
import com.belvotix.core.android.widget.textview.ExpandableTextView;
import com.crashlytics.android.answers.Answers;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.logging.event.OpenInstructorEvent;
import com.talnebex.manmamanam.content.android.module.chat.widgets.CallInfoElementClickListener;
import com.talnebex.manmamanam.content.android.module.chat.widgets.RatingView;
import com.talnebex.manmamanam.content.android.module.chat.widgets.SendReviewDialog;
import com.talnebex.manmamanam.content.android.module.content.CommentActivity;
import com.talnebex.manmamanam.content.android.module.wallet.IncreaseCreditFragment;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.android.widget.FragmentHolderActivity;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.CallRequestResponse;
import com.talnebex.manmamanam.content.common.entity.Consultation;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.AcademyService;
import com.talnebex.manmamanam.content.service.DynamoCaseService;

import java.util.List;
import java.util.Random;

/**
 * Implements CallbackObserver so CallbackCenter can deliver the reviewSent and reviewUpdated keys
 * that onCreate registers for; onDestroy removes those registrations.
 */
public class InstructorProfileActivity extends StandardActivity implements CallbackObserver {
    /**
     * Resolved once, when the activity object is constructed, from the application-wide service
     * registry. Background tasks use it to load the instructor, fetch call and chat info, and send
     * call requests.
     */
    private AcademyService academyService = ApplicationContext.getInstance().getService(AcademyService.class);

    /**
     * Stays null until loadInstructor's background fetch returns a non-null record. callback does
     * nothing but show a toast while it is null, and the call-in time-table handler reads its
     * Consultations when clicked.
     */
    private Instructor instructor;

    private View sessionsLayout;
    private View chatSessionsLayout;
    private View descriptionLayout;
    private View expertiseLayout;
    private View reviewsLayout;
    private View moreReviewBtn;

    private RatingView ratingView;

    private TextView profileNameView;
    private TextView profileTitleView;
    private View timeTableBtn;
    private ExpandableTextView descriptionView;
    private ImageView profilePicView;

    private View sendReviewBtn;
    private TextView sendReviewBtnText;

    /**
     * Each field holds the most recently opened dialog of its kind, so later async results can
     * update or dismiss it. Every click that opens a dialog replaces the stored reference, so a
     * result is always applied to the newest dialog.
     */
    private ConsultationCallInInfoDialog consultationCallInInfoDialog;
    private ConsultationCallOutInfoDialog consultationCallOutInfoDialog;
    private ConsultationChatInfoDialog consultationChatInfoDialog;

    private TagView expertiseTagGroup;

    private ImageView coverPhoto;

    @Override
    public void callback(int key, Object... params) {
        super.callback(key, params);
        // A review event can arrive before loadInstructor has finished; it is then dropped after a
        // toast, and instructor.Reviews is never touched.
        if (instructor == null) {
            Log.w(getClass().getSimpleName(), "Instructor not loaded yet.");
            // The toast is posted to the application handler rather than shown in place, like
            // every view change this method makes.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(InstructorProfileActivity.this, R.string.instructorProfileNotLoaded, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (key == CallbackCenter.reviewSent) {
            // For reviewSent, params[0] is the new Review. It is stored as UserComment before
            // posting, so the next SendReviewDialog opens with it and bind's label rule stays
            // consistent.
            final Review review = (Review) params[0];
            instructor.Reviews.UserComment = review;
            final LayoutInflater inflater = LayoutInflater.from(this);
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendReviewBtnText.setText("ویرایش نظر");
                    if (instructor.Reviews.Reviews != null)
                        instructor.Reviews.Reviews.add(0, review);
                    // Position 2 puts the new row above every existing review row, matching its
                    // insertion at index 0 of the Reviews list.
                    bindReview(inflater, review, (LinearLayout) findViewById(R.id.reviewsList), 2);
                }
            });
        } else if (key == CallbackCenter.reviewUpdated) {
            // For reviewUpdated, params[0] is the new review and params[1] the review it replaces;
            // a null result leaves both data and views unchanged.
            final Review result = (Review) params[0];
            final Review oldReview = (Review) params[1];
            if (result != null) {
                final LayoutInflater inflater = LayoutInflater.from(this);
                instructor.Reviews.UserComment = result;
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // These checks are repeated inside the runnable because it runs later,
                        // after the posting code has returned.
                        if (instructor != null && instructor.Reviews != null && instructor.Reviews.Reviews != null) {
                            LinearLayout rvListView = (LinearLayout) findViewById(R.id.reviewsList);
                            for (int i = 0; i < instructor.Reviews.Reviews.size(); i++) {
                                // Reviews are matched by Id. Child views sit 2 after their list
                                // index because bindReviewList inserts review i at child i + 2.
                                // For example, an old review at list index 3 removes child 5.
                                if (instructor.Reviews.Reviews.get(i).Id == oldReview.Id) {
                                    instructor.Reviews.Reviews.remove(i);
                                    if (rvListView != null)
                                        rvListView.removeViewAt(i + 2);
                                }
                            }
                            // The updated review goes first in both the data list and the views,
                            // the same position reviewSent uses.
                            instructor.Reviews.Reviews.add(0, result);
                            bindReview(inflater, result, rvListView, 2);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate and before the layout exists. An event
        // arriving this early only finds instructor null and shows the not-loaded toast.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.reviewSent, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.reviewUpdated, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_profile);

        View backBtn = findViewById(R.id.backBtn);

        profilePicView = (ImageView) findViewById(R.id.profile_image);
        coverPhoto = (ImageView) findViewById(R.id.cover_photo);
        profileNameView = (TextView) findViewById(R.id.txtProfile_name);
        profileTitleView = (TextView) findViewById(R.id.txtTitle);
        timeTableBtn = findViewById(R.id.timeTableBtn);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        descriptionView = (ExpandableTextView) findViewById(R.id.txtDesc);
        expertiseLayout = findViewById(R.id.expertiseLayout);
        expertiseTagGroup = (TagView) findViewById(R.id.tag_group);

        profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPhoto(profilePicView);
            }
        });

        sessionsLayout = findViewById(R.id.sessionsLayout);
        chatSessionsLayout = findViewById(R.id.chatSessionsLayout);
        ratingView = (RatingView) findViewById(R.id.rating_layout);
        reviewsLayout = findViewById(R.id.reviewsLayout);
        moreReviewBtn = findViewById(R.id.moreReview);
        sendReviewBtn = findViewById(R.id.sendReviewBtn);
        sendReviewBtnText = (TextView) findViewById(R.id.sendReviewBtnText);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getExtras() is used without a null check, so the launching intent must carry extras.
        Intent intent = getIntent();
        String name = intent.getExtras().getString("Instructor_Name");
        String shortBio = intent.getExtras().getString("Instructor_ShortBio");
        // The name, short bio and picture give a header immediately. The same picture fills both
        // avatar and cover until bind replaces the cover with the banner.
        Media profilePic = (Media) intent.getExtras().getSerializable("Instructor_ProfilePic");
        profileNameView.setText(name);
        profileTitleView.setText(shortBio);
        MediaController.getInstance().loadImage(profilePicView, profilePic);
        MediaController.getInstance().loadImage(coverPhoto, profilePic);
        // Instructor_Data carries the instructor id as text, which loadInstructor parses with
        // Long.valueOf, so it must hold a valid long. When it is absent, a toast is shown and the
        // screen is left through onBackPressed.
        String data = intent.getExtras().getString("Instructor_Data");
        if (data != null)
            loadInstructor(data);
        else {
            Toast.makeText(this, "اطلاعات مشاور یافت نشد.", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every registration this observer holds, including the two made in onCreate.
        CallbackCenter.getInstance().unregisterAll(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one bind uses to open CommentActivity. Result code 1 reports a new
        // review and 2 an edited one. Other codes and results are ignored. For codes 1 and 2, data
        // and its extras are read without checks.
        if (requestCode == 1) {
            if (resultCode == 1) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Stored as UserComment so the send button shows the edit label and the next
                // review dialog opens with this review.
                instructor.Reviews.UserComment = (Review) data.getExtras().getSerializable("result");
                sendReviewBtnText.setText("ویرایش نظر");
                // The new review is inserted at child index 2, the first review slot used by the
                // other paths, and put first in the list.
                instructor.Reviews.Reviews.add(0, instructor.Reviews.UserComment);
                bindReview(inflater, instructor.Reviews.UserComment, (LinearLayout) findViewById(R.id.reviewsList), 2);
            } else if (resultCode == 2) {
                final LayoutInflater inflater = LayoutInflater.from(this);
                final Review result = (Review) data.getExtras().getSerializable("result");
                // oldReview identifies the row to replace; when it is null no row is removed and
                // the result is simply added on top.
                final Review oldReview = (Review) data.getExtras().getSerializable("oldReview");
                LinearLayout rvListView = (LinearLayout) findViewById(R.id.reviewsList);
                // Same removal as the reviewUpdated callback: the list index plus 2 gives the
                // child view to remove.
                for (int i = 0; i < instructor.Reviews.Reviews.size(); i++) {
                    if (oldReview != null && instructor.Reviews.Reviews.get(i).Id == oldReview.Id) {
                        instructor.Reviews.Reviews.remove(i);
                        if (rvListView != null)
                            rvListView.removeViewAt(i + 2);
                    }
                }
                // UserComment is set to the edited review so the next dialog edits the latest
                // text.
                instructor.Reviews.UserComment = result;
                instructor.Reviews.Reviews.add(0, result);
                bindReview(inflater, result, rvListView, 2);
            }
        }
    }

    private void loadPhoto(ImageView backdrop) {
        // The dialog is built from the tapped ImageView itself, not from a Media object.
        final ImageViewDialog imageViewDialog = new ImageViewDialog(this, backdrop);
        imageViewDialog.show();
    }

    /**
     * Parses data to a long and loads the instructor in doInBackground. onPostExecute stores and
     * binds a non-null result. A null result leaves only the header from the extras, with every
     * section unbound.
     */
    private void loadInstructor(final String data) {
        new CAsyncTask<String, Void, Instructor>() {
            @Override
            protected Instructor doInBackground(String... strings) {
                return academyService.loadInstructor(Long.valueOf(strings[0]));
            }

            @Override
            protected void onPostExecute(Instructor data) {
                if (data != null) {
                    instructor = data;
                    bind(data);
                    // bind has already run, so any exception while building the analytics event
                    // leaves the screen as it is. The stack trace is printed only when
                    // UserConfig.DEBUG_MODE is set.
                    try {
                        String catName = null;
                        // The category is the first category of the first phone consultation. It
                        // falls back to a fixed placeholder when either list is null or empty.
                        if (instructor.Consultations != null && !instructor.Consultations.isEmpty()) {
                            List<Consultation.Category> cats = instructor.Consultations.get(0).Categories;
                            if (cats != null && !cats.isEmpty()) {
                                catName = cats.get(0).Name;
                            }
                        }

                        if (catName == null) catName = "نامشخص";
                        Answers.getInstance().logCustom(new OpenInstructorEvent()
                                .putConsultationCategory(catName)
                                .putInstructorId("ins-" + instructor.Profile.UserId)
                                .putInstructorName(profileNameView.getText().toString()));
                    } catch (Exception e) {
                        if(UserConfig.DEBUG_MODE)
                            e.printStackTrace();
                    }
                }
            }
        }.execute(data);
    }

    /**
     * The parameter shadows the field of the same name, so every use below, including the click
     * listeners, refers to the record passed in. Profile and Reviews are dereferenced without
     * checks and must be non-null.
     */
    protected void bind(final Instructor instructor) {
        // Runs first and overwrites the name and avatar taken from the launch extras.
        bindBasicProfile(instructor.Profile);
        bindSessionList(this, instructor.Consultations, sessionsLayout);
        bindChatList(this, instructor.ChatConsultations, chatSessionsLayout);
        bindReviewList(this, instructor.Reviews.Reviews, reviewsLayout);
        ratingView.bind(instructor.Reviews.Rates, instructor.Reviews.Count);

        // Each profession becomes a tag with white text on the tag_colors background, appended to
        // the tag group; a null or empty list hides the whole section.
        if (instructor.Professions != null && !instructor.Professions.isEmpty()) {
            expertiseLayout.setVisibility(View.VISIBLE);
            for (Instructor.ExpertiseTag expertiseTag : instructor.Professions) {
                Tag tag = new Tag(expertiseTag.Label);
                tag.layoutColor = getResources().getColor(R.color.tag_colors);
                tag.tagTextColor = Color.WHITE;
                expertiseTagGroup.addTag(tag);
            }
        } else expertiseLayout.setVisibility(View.GONE);
        profileTitleView.setText(instructor.ShortBio);

        final Media banner;
        // The cover uses the banner when there is one, otherwise the profile picture.
        if (instructor.Banner != null) banner = instructor.Banner;
        else banner = instructor.Profile.ProfilePic;
        if (instructor.Bio != null && !instructor.Bio.isEmpty()) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(instructor.Bio);
        } else descriptionLayout.setVisibility(View.GONE);
        // With at least one review, the more-reviews button opens CommentActivity for this user
        // with COMMENT_TYPE 1 and request code 1, whose results onActivityResult handles. With no
        // reviews the button is hidden.
        if (instructor.Reviews.Count > 0) {
            moreReviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InstructorProfileActivity.this, CommentActivity.class);
                    intent.putExtra("CONTENT_TO_SHOW_COMMENTS", instructor.Profile.UserId);
                    intent.putExtra("COMMENT_TYPE", 1);
                    startActivityForResult(intent, 1);
                }
            });
        } else moreReviewBtn.setVisibility(View.GONE);
        // The section is hidden only when there is nothing to read and nothing to write. For
        // example, Count 0 with CanReview true keeps it visible so the send button can be used.
        if (instructor.Reviews.Count <= 0 && !instructor.Reviews.CanReview) reviewsLayout.setVisibility(View.GONE);
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaController.getInstance().loadImage(coverPhoto, banner);
            }
        });
        // The send button follows CanReview, and its label switches to the edit text when the user
        // already has a review.
        if (instructor.Reviews.CanReview)
            sendReviewBtn.setVisibility(View.VISIBLE);
        else
            sendReviewBtn.setVisibility(View.GONE);
        if (instructor.Reviews.UserComment != null)
            sendReviewBtnText.setText("ویرایش نظر");
        sendReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLID and UserComment are read when the button is clicked, not when bind runs, so
                // review changes made in the meantime reach the dialog.
                SendReviewDialog dialog = new SendReviewDialog(InstructorProfileActivity.this, instructor.Reviews.CLID, instructor.Reviews.UserComment);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogWindow.getAttributes());
                    // The width is the full display width minus one margin on each side. A 1080 px
                    // display with a 64 px margin gives a 952 px dialog.
                    int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                    int dialogMargin = getResources().getDimensionPixelSize(R.dimen._32sdp);
                    lp.width = displayWidth - (2 * dialogMargin);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);
                    // The soft keyboard is set not to resize or pan this dialog.
                    dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 9 is handled, and only a granted first result shows a message. Denied
        // or empty results do nothing, and the action that asked for the permission is not run
        // again here.
        if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, "لطفا مجددا اقدام نمایید.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
    }

    protected void bindBasicProfile(User basicProfile) {
        // A non-empty Nickname wins. Otherwise the first and last names are joined with a space
        // and null parts become empty. FirstName "A" with a null LastName gives "A ", and both
        // null give " ".
        if (basicProfile.Nickname != null && !basicProfile.Nickname.isEmpty()) {
            profileNameView.setText(basicProfile.Nickname);
        } else {
            String firstName = "";
            String lastName = "";
            if (basicProfile.FirstName != null)
                firstName = basicProfile.FirstName;
            if (basicProfile.LastName != null)
                lastName = basicProfile.LastName;
            profileNameView.setText(firstName + " " + lastName);
        }
        MediaController.getInstance().loadImage(profilePicView, basicProfile.ProfilePic);
    }

    /**
     * Shows the section first, then hides it again when there are no consultations. The time-table
     * button gets a listener with this list even when it is null or empty.
     */
    protected void bindSessionList(Context context, final List<Consultation> consultations, View sessionsLayout) {
        sessionsLayout.setVisibility(View.VISIBLE);
        LinearLayout linearListView = (LinearLayout) sessionsLayout.findViewById(R.id.sessionsList);
        LayoutInflater inflater = LayoutInflater.from(context);
        timeTableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstructorTimeTableDialog.show(InstructorProfileActivity.this, consultations);
            }
        });
        if (consultations != null && !consultations.isEmpty()) {
            sessionsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < consultations.size(); i++) {
                final Consultation consultation = consultations.get(i);

                // The seed is the row index, so row i gets the same sidebar color every time. Red
                // stays below 250, and green and blue stay below 255.
                final Random random = new Random(i);
                int color = Color.argb(255, random.nextInt(250), random.nextInt(255), random.nextInt(255));

                // Each consultation inflates a row into sessionsList; existing rows are not
                // cleared first.
                View consultationCategoryRow = inflater.inflate(R.layout.session_item_layout, linearListView, false);
                TextView sessionPrice = (TextView) consultationCategoryRow.findViewById(R.id.sessionPrice);
                TextView sessionsTitle = (TextView) consultationCategoryRow.findViewById(R.id.sessionsTitle);
                TextView sessionInfo = (TextView) consultationCategoryRow.findViewById(R.id.sessionInfo);
                TextView sessionDate = (TextView) consultationCategoryRow.findViewById(R.id.sessionDate);
                View callBtn = consultationCategoryRow.findViewById(R.id.callBtnTxt);
                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click starts a new task. Its progress dialog can't be cancelled by
                        // touch or back, which blocks the screen until the call info arrives.
                        new CAsyncTask<Void, Void, CallInfo>() {
                            ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(InstructorProfileActivity.this);
                                    progressDialog.setMessage("لطفا شکیبا باشید ...");
                                    progressDialog.show();
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setCancelable(false);
                                }
                            }

                            @Override
                            protected CallInfo doInBackground(Void... params) {
                                // The returned CallInfo is later cast to PhoneCallInfo to read
                                // Method, so any non-null result must be that type.
                                return academyService.getConsultationCallInfo(consultation.Id);
                            }

                            @Override
                            protected void onPostExecute(CallInfo callInfo) {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                CallInfoElementClickListener onItemElementClickListener = new CallInfoElementClickListener() {
                                    @Override
                                    public void showTimeTableButtonClicked() {
                                        ApplicationContext.applicationHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shows the instructor field's full consultation
                                                // list, not just the clicked one.
                                                InstructorTimeTableDialog.show(InstructorProfileActivity.this, instructor.Consultations);
                                            }
                                        });
                                    }

                                    @Override
                                    public void requestToCallButtonClicked(final Long refId, final String phoneNumber) {
                                        new CAsyncTask<Void, Void, CallRequestResponse>() {
                                            @Override
                                            protected CallRequestResponse doInBackground(Void... voids) {
                                                // Sends the reference id and the phone number the
                                                // dialog supplies, and returns a response or null.
                                                return academyService.requestToCallFromServer(refId, phoneNumber);
                                            }

                                            @Override
                                            protected void onPostExecute(CallRequestResponse callRequestResponse) {
                                                // A null response means the request failed. A toast
                                                // is shown and the dialog is told the call failed,
                                                // but it stays open.
                                                if (callRequestResponse == null) {
                                                    CToast.makeText(InstructorProfileActivity.this, "خطا! لطفا مجددا تلاش نمائید.", Toast.LENGTH_SHORT).show();
                                                    consultationCallInInfoDialog.performCallFailed();
                                                } else {
                                                    String msg;
                                                    // A non-empty server message wins. Otherwise a fixed
                                                    // success or failure text is chosen by isSuccessful.
                                                    if (callRequestResponse.msg != null && !callRequestResponse.msg.isEmpty())
                                                        msg = callRequestResponse.msg;
                                                    else if (callRequestResponse.isSuccessful == true)
                                                        msg = "بزودی با شما تماس گرفته خواهد شد.";
                                                    else msg = "درخواست ناموفق.";

                                                    // On success the call-in dialog is told and stays
                                                    // open. On failure it is told and then dismissed,
                                                    // and the message is shown with a plain Toast
                                                    // instead of CToast.
                                                    if (callRequestResponse.isSuccessful) {
                                                        consultationCallInInfoDialog.performCallSucceeded();
                                                        CToast.makeText(InstructorProfileActivity.this, msg, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        consultationCallInInfoDialog.performCallFailed();
                                                        consultationCallInInfoDialog.dismiss();
                                                        Toast.makeText(InstructorProfileActivity.this, msg, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }.execute();
                                    }

                                    @Override
                                    public void requestToChargeButtonClicked() {
                                        // Opens the credit fragment inside FragmentHolderActivity,
                                        // passing the fragment's class name and an empty bundle.
                                        Intent intent = new Intent(InstructorProfileActivity.this, FragmentHolderActivity.class);
                                        intent.putExtra("FragmentName", IncreaseCreditFragment.class.getName());
                                        intent.putExtra("FragmentBundle", new Bundle());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void enterButtonClicked(long refId) {
                                    }
                                };
                                // Method 2 opens the call-in dialog, whose field the call-request
                                // handler above reports to. Method 1 opens the call-out dialog. A
                                // null result or any other method shows an error toast.
                                if (callInfo != null && ((PhoneCallInfo) callInfo).Method == 2) {
                                    consultationCallInInfoDialog = new ConsultationCallInInfoDialog(InstructorProfileActivity.this, callInfo, onItemElementClickListener);
                                    Window dialogWindow = consultationCallInInfoDialog.getWindow();
                                    if (dialogWindow != null) {
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        lp.copyFrom(dialogWindow.getAttributes());
                                        // Both call dialogs fill the width, wrap their height and
                                        // resize when the keyboard opens.
                                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        dialogWindow.setAttributes(lp);
                                        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    }
                                    consultationCallInInfoDialog.show();
                                } else if (callInfo != null && ((PhoneCallInfo) callInfo).Method == 1) {
                                    consultationCallOutInfoDialog = new ConsultationCallOutInfoDialog(InstructorProfileActivity.this, callInfo, onItemElementClickListener);
                                    Window dialogWindow = consultationCallOutInfoDialog.getWindow();
                                    if (dialogWindow != null) {
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        lp.copyFrom(dialogWindow.getAttributes());
                                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        dialogWindow.setAttributes(lp);
                                        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    }
                                    consultationCallOutInfoDialog.show();
                                } else
                                    Toast.makeText(InstructorProfileActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }
                });
                // The time-table text is shown with digits converted by Utils.persianNumbers, and
                // the date view is hidden when that text is missing or empty.
                if (consultation.TimeTable != null && consultation.TimeTable.HumanReadable != null && !consultation.TimeTable.HumanReadable.isEmpty())
                    sessionDate.setText(Utils.persianNumbers(consultation.TimeTable.HumanReadable));
                else
                    sessionDate.setVisibility(View.GONE);

                sessionsTitle.setText(consultation.Title);
                sessionInfo.setText(consultation.Details);

                String currentPrice = "";
                String prevprice = "";
                if (consultation.Price != null) {
                    if (consultation.Price.Price > 0) {
                        // A positive price becomes localized digits plus the unit name, joined by
                        // U+200C. A price of 0 or less shows a fixed label instead.
                        // PriceNoDiscount is formatted the same way whenever it is non-null.
                        currentPrice = String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(consultation.Price.Price)), consultation.Price.UnitName);
                    } else {
                        currentPrice = "رایگان";
                    }
                    if (consultation.Price.PriceNoDiscount != null)
                        prevprice += String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(consultation.Price.PriceNoDiscount)), consultation.Price.UnitName);
                }
                int redcolor = 0xFF44AA44;
                final ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(redcolor);
                final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

                // The old price is struck through and the current price colored after a space.
                // With a 6-char old price and a 5-char current one, the total is 12 chars, struck
                // 0 to 6 and colored 7 to 12. With no old price, the strike span is empty.
                SpannableStringBuilder ssb = new SpannableStringBuilder(prevprice);
                ssb.setSpan(strikethroughSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(" ");
                ssb.append(currentPrice);
                ssb.setSpan(redForegroundColorSpan, ssb.length() - currentPrice.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sessionPrice.setText(ssb, TextView.BufferType.EDITABLE);
                // Even rows get a light grey background and odd rows white, which alternates
                // across the list.
                if (i % 2 == 0)
                    consultationCategoryRow.setBackgroundColor(Color.argb(255, 248, 248, 248));
                else
                    consultationCategoryRow.setBackgroundColor(Color.argb(255, 255, 255, 255));

                final View sideBar = consultationCategoryRow.findViewById(R.id.sideBar);
                sideBar.setBackgroundColor(color);
                linearListView.addView(consultationCategoryRow);
            }
        } else {
            sessionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds chat consultation rows into chatSessionsList with the same layout, date, price and
     * color rules as bindSessionList. The button fetches chat info instead of call info, and only
     * its enter action does anything.
     */
    protected void bindChatList(final Context context, final List<Consultation> consultations, View sessionsLayout) {
        sessionsLayout.setVisibility(View.VISIBLE);
        LinearLayout linearListView = (LinearLayout) sessionsLayout.findViewById(R.id.chatSessionsList);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (consultations != null && !consultations.isEmpty()) {
            sessionsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < consultations.size(); i++) {
                final Consultation consultation = consultations.get(i);
                // Seeded by row index like the phone rows, but red and blue stay below 245, so the
                // same index can give a different color here.
                final Random random = new Random(i);
                int color = Color.argb(255, random.nextInt(245), random.nextInt(255), random.nextInt(245));

                View consultationCategoryRow = inflater.inflate(R.layout.session_item_layout, linearListView, false);
                TextView sessionPrice = (TextView) consultationCategoryRow.findViewById(R.id.sessionPrice);
                TextView sessionsTitle = (TextView) consultationCategoryRow.findViewById(R.id.sessionsTitle);
                TextView sessionInfo = (TextView) consultationCategoryRow.findViewById(R.id.sessionInfo);
                TextView sessionDate = (TextView) consultationCategoryRow.findViewById(R.id.sessionDate);
                TextView callBtn = (TextView) consultationCategoryRow.findViewById(R.id.callBtnTxt);
                // The shared row layout's button gets a fixed chat label here instead of its
                // default text.
                callBtn.setText("مشاوره");
                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CAsyncTask<Void, Void, CallInfo>() {
                            ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(InstructorProfileActivity.this);
                                    progressDialog.setMessage("لطفا شکیبا باشید ...");
                                    progressDialog.show();
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setCancelable(false);
                                }
                            }

                            @Override
                            protected CallInfo doInBackground(Void... params) {
                                return academyService.getConsultationChatInfo(consultation.Id);
                            }

                            @Override
                            protected void onPostExecute(CallInfo callInfo) {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                // A null chat info shows an error toast and opens no dialog.
                                if (callInfo == null)
                                    Toast.makeText(InstructorProfileActivity.this, "خطا", Toast.LENGTH_SHORT).show();
                                else {
                                    // Of this listener's four methods, only enterButtonClicked has
                                    // a body; the other three ignore their clicks.
                                    CallInfoElementClickListener onItemElementClickListener = new CallInfoElementClickListener() {
                                        @Override
                                        public void showTimeTableButtonClicked() {
                                        }

                                        @Override
                                        public void requestToCallButtonClicked(Long refId, String phoneNumber) {
                                        }

                                        @Override
                                        public void requestToChargeButtonClicked() {
                                        }

                                        @Override
                                        public void enterButtonClicked(long refId) {
                                            final DynamoCaseService dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);
                                            new CAsyncTask<String, Void, ClickAction>() {
                                                @Override
                                                protected ClickAction doInBackground(String... params) {
                                                    // The lookup key is the prefix plus the reference
                                                    // id, so refId 15 becomes
                                                    // "SingleChatConsultation:15".
                                                    return dynamoCaseService.getLoopbackAction("SingleChatConsultation:" + params[0]);
                                                }

                                                @Override
                                                protected void onPostExecute(ClickAction clickAction) {
                                                    if (clickAction != null) {
                                                        Bundle bundle = new Bundle();
                                                        // When the action's context is a PublicGroup, its
                                                        // icon and name go into the bundle as "media" and
                                                        // "title" for the dispatched target.
                                                        if (clickAction.Context instanceof PublicGroup) {
                                                            PublicGroup publicGroup = (PublicGroup) clickAction.Context;
                                                            bundle.putSerializable("media", publicGroup.Icon);
                                                            bundle.putString("title", publicGroup.Name);
                                                        }
                                                        ActionPerformer.dispatchAction(context, clickAction, bundle);
                                                    }
                                                    // The chat dialog is dismissed whether or not an
                                                    // action was found; context here is the one passed
                                                    // into bindChatList.
                                                    if (context != null && consultationChatInfoDialog != null)
                                                        consultationChatInfoDialog.dismiss();
                                                }
                                            }.execute(String.valueOf(refId));
                                        }
                                    };
                                    // Replaces any earlier chat dialog reference, so a later enter
                                    // result dismisses only this newest dialog.
                                    consultationChatInfoDialog = new ConsultationChatInfoDialog(InstructorProfileActivity.this, callInfo, onItemElementClickListener);
                                    Window dialogWindow = consultationChatInfoDialog.getWindow();
                                    if (dialogWindow != null) {
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        lp.copyFrom(dialogWindow.getAttributes());
                                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        dialogWindow.setAttributes(lp);
                                        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    }
                                    consultationChatInfoDialog.show();
                                }
                            }
                        }.execute();
                    }
                });
                if (consultation.TimeTable != null && consultation.TimeTable.HumanReadable != null && !consultation.TimeTable.HumanReadable.isEmpty())
                    sessionDate.setText(Utils.persianNumbers(consultation.TimeTable.HumanReadable));
                else
                    sessionDate.setVisibility(View.GONE);
                sessionsTitle.setText(consultation.Title);
                sessionInfo.setText(consultation.Details);

                String prevprice = "";
                String currentPrice = "";
                if (consultation.Price != null) {
                    if (consultation.Price.Price > 0) {
                        currentPrice = String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(consultation.Price.Price)), consultation.Price.UnitName);
                    } else {
                        currentPrice = "رایگان";
                    }
                    if (consultation.Price.PriceNoDiscount != null)
                        prevprice += String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(consultation.Price.PriceNoDiscount)), consultation.Price.UnitName);
                }
                int redcolor = 0xFF44AA44;

                // old price struck through, current price colored
                final ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(redcolor);
                final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

                SpannableStringBuilder ssb = new SpannableStringBuilder(prevprice);
                ssb.setSpan(strikethroughSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(" ");
                ssb.append(currentPrice);
                ssb.setSpan(redForegroundColorSpan, ssb.length() - currentPrice.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sessionPrice.setText(ssb, TextView.BufferType.EDITABLE);


                if (i % 2 == 0)
                    consultationCategoryRow.setBackgroundColor(Color.argb(255, 248, 248, 248));
                else
                    consultationCategoryRow.setBackgroundColor(Color.argb(255, 255, 255, 255));

                final View sidebar = consultationCategoryRow.findViewById(R.id.sideBar);
                sidebar.setBackgroundColor(color);


                linearListView.addView(consultationCategoryRow);
            }
        } else {
            sessionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Review i is inserted at child index i + 2, so three reviews land at 2, 3 and 4. A null or
     * empty list adds no rows, but the section is still shown; bind decides afterwards whether to
     * hide it.
     */
    protected void bindReviewList(Context context, final List<Review> reviews, View reviewsLayout) {
        reviewsLayout.setVisibility(View.VISIBLE);
        LinearLayout linearListView = (LinearLayout) reviewsLayout.findViewById(R.id.reviewsList);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (reviews != null && !reviews.isEmpty()) {
            for (int i = 0; i < reviews.size(); i++) {
                final Review review = reviews.get(i);
                bindReview(inflater, review, linearListView, i + 2);
            }
        }
    }

    /**
     * pos is the child index in linearListView at which the row is added. Review.User and
     * Review.Date are dereferenced without checks and must be non-null.
     */
    protected void bindReview(LayoutInflater inflater, Review review, LinearLayout linearListView, int pos) {
        View reviewRow = inflater.inflate(R.layout.review_item, linearListView, false);
        ImageView proPicView = (ImageView) reviewRow.findViewById(R.id.replySenderPic);
        TextView senderNameTxt = (TextView) reviewRow.findViewById(R.id.replySenderName);
        TextView sentTimeTxt = (TextView) reviewRow.findViewById(R.id.commentSentTime);
        TextView reviewTextTxt = (TextView) reviewRow.findViewById(R.id.reviewText);
        RatingBar ratingBar = (RatingBar) reviewRow.findViewById(R.id.ratingBar);

        ratingBar.setRating(review.Rate);
        String senderName;
        // Only a null Nickname falls back to first and last name here, whereas bindBasicProfile
        // also treats an empty one as missing.
        if (review.User.Nickname != null)
            senderName = review.User.Nickname;

        else
            senderName = review.User.FirstName + " " + review.User.LastName;

        senderNameTxt.setText(senderName);
        MediaController.getInstance().loadImage(proPicView, review.User.ProfilePic, ApplicationContext.getInstance().profilePicPlaceholder);
        // Elapsed time is measured against ApplicationContext's NTP time rather than the device
        // clock.
        sentTimeTxt.setText(Utils.timeElapsedFromDate(review.Date.getTime(),
                ApplicationContext.getInstance().getNTPTime()));
        reviewTextTxt.setText(review.Text);
        // Review text is capped at three lines in the row.
        reviewTextTxt.setMaxLines(3);
        linearListView.addView(reviewRow, pos);
    }
}
