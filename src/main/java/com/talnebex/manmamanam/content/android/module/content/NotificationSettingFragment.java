/*
 * Shows and edits per-type notification settings with five switches, one of which is a master
 * switch that enables or disables the other four. Switch states are first read from local
 * preferences, then replaced by settings fetched from SettingsService in the background, and those
 * values are written back to the same preferences. Each user toggle, from a switch or from its
 * label, reaches onCheckedChanged. That method sends the change to the server, then either stores
 * it locally or flips the switch back. The shared fromServer flag stops that upload whenever the
 * code itself sets a switch.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.service.SettingsService;

import java.util.List;

public class NotificationSettingFragment extends StandardFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private SwitchCompat switchAllNotifications;
    private SwitchCompat switchNewSubscribedPagesIssues;
    private SwitchCompat switchNewSubscribedTopicIssues;
    private SwitchCompat switchNewConsultationChatMessagesIssues;
    private SwitchCompat switchReplyToComment;

    /**
     * Obtained once per fragment instance from the application-wide service registry and used by
     * both background tasks below.
     */
    private final SettingsService settingsService = ApplicationContext.getInstance().getService(SettingsService.class);

    /**
     * True only while the code sets switches itself, during the server load or a rollback;
     * onCheckedChanged reads it so those changes are not sent back to the server.
     */
    private boolean fromServer = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_settings, container, false);

        switchAllNotifications = (SwitchCompat) rootView.findViewById(R.id.switchAllNotifications);
        switchNewSubscribedPagesIssues = (SwitchCompat) rootView.findViewById(R.id.switchNewSubscribedPagesIssues);
        switchNewSubscribedTopicIssues = (SwitchCompat) rootView.findViewById(R.id.switchNewSubscribedTopicIssues);
        switchNewConsultationChatMessagesIssues = (SwitchCompat) rootView.findViewById(R.id.switchNewConsultationChatMessagesIssues);
        switchReplyToComment = (SwitchCompat) rootView.findViewById(R.id.switchReplyToComment);


        TextView txtAllNotifications = (TextView) rootView.findViewById(R.id.txtAllNotifications);
        TextView txtNewSubscribedPagesIssues = (TextView) rootView.findViewById(R.id.txtNewSubscribedPagesIssues);
        TextView txtNewSubscribedTopicIssues = (TextView) rootView.findViewById(R.id.txtNewSubscribedTopicIssues);
        TextView txtNewConsultationChatMessagesIssues = (TextView) rootView.findViewById(R.id.txtNewConsultationChatMessagesIssues);
        TextView txtReplyToComment = (TextView) rootView.findViewById(R.id.txtReplyToComment);

        // Each switch starts from its stored string, which defaults to "true" when nothing is
        // stored; Boolean.valueOf turns anything other than a case-insensitive "true" into false.
        // Listeners are attached only later, so these calls start no uploads.
        switchReplyToComment.setChecked(Boolean.valueOf(ApplicationContext.getInstance().getFromPreferences("PREF_NOTIFICATION_cmntReply", "true", false)));
        switchNewSubscribedPagesIssues.setChecked(Boolean.valueOf(ApplicationContext.getInstance().getFromPreferences("PREF_NOTIFICATION_newPagePost", "true", false)));
        switchNewSubscribedTopicIssues.setChecked(Boolean.valueOf(ApplicationContext.getInstance().getFromPreferences("PREF_NOTIFICATION_newTopicPost", "true", false)));
        switchNewConsultationChatMessagesIssues.setChecked(Boolean.valueOf(ApplicationContext.getInstance().getFromPreferences("PREF_NOTIFICATION_consMsg", "true", false)));
        switchAllNotifications.setChecked(Boolean.valueOf(ApplicationContext.getInstance().getFromPreferences("PREF_NOTIFICATION_AllNotifications", "true", false)));

        // Listeners are not attached yet, so the enabled state of the four dependent switches must
        // be set here by hand to match the stored master value.
        if (switchAllNotifications.isChecked()){
            switchAllTrue();
        }
        else
            switchAllFalse();

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Tapping a label toggles its switch through onClick, and the change then reaches
        // onCheckedChanged like a direct tap on the switch.
        txtAllNotifications.setOnClickListener(this);
        txtNewSubscribedPagesIssues.setOnClickListener(this);
        txtNewSubscribedTopicIssues.setOnClickListener(this);
        txtNewConsultationChatMessagesIssues.setOnClickListener(this);
        txtReplyToComment.setOnClickListener(this);

        switchAllNotifications.setOnCheckedChangeListener(this);
        switchNewSubscribedPagesIssues.setOnCheckedChangeListener(this);
        switchNewSubscribedTopicIssues.setOnCheckedChangeListener(this);
        switchNewConsultationChatMessagesIssues.setOnCheckedChangeListener(this);
        switchReplyToComment.setOnCheckedChangeListener(this);

        // Runs after the view is built and overrides the local values with the server's, then
        // saves them, so the next onCreateView starts from the last loaded server state.
        new AsyncTask<Void, Void, List<NotificationSetting>>() {

            @Override
            protected List<NotificationSetting> doInBackground(Void... params) {
                return settingsService.getNotificationSettings();
            }

            @Override
            protected void onPostExecute(List<NotificationSetting> notificationSettings) {
                // A null list leaves the stored values in place; an empty list still rewrites the
                // preferences with the unchanged switch states.
                if (notificationSettings != null) {
                    // With fromServer set, each setChecked below still fires onCheckedChanged when
                    // the value actually changes; for the master switch this updates the dependent
                    // switches' enabled state, but no upload is made.
                    fromServer = true;
                    for (NotificationSetting setting : notificationSettings) {
                        // Type names are matched case-insensitively, unknown names are ignored,
                        // and for a duplicate name the last entry wins.
                        if (setting.Type.Name.equalsIgnoreCase("cmntReply"))
                            switchReplyToComment.setChecked(setting.Enabled);
                        else if (setting.Type.Name.equalsIgnoreCase("AllNotifications"))
                            switchAllNotifications.setChecked(setting.Enabled);
                        else if (setting.Type.Name.equalsIgnoreCase("newPagePost"))
                            switchNewSubscribedPagesIssues.setChecked(setting.Enabled);
                        else if (setting.Type.Name.equalsIgnoreCase("newTopicPost"))
                            switchNewSubscribedTopicIssues.setChecked(setting.Enabled);
                        else if (setting.Type.Name.equalsIgnoreCase("consMsg"))
                            switchNewConsultationChatMessagesIssues.setChecked(setting.Enabled);
                    }
                    // The saved values are read back from the switches, so a type the server did
                    // not list keeps its current switch state in the preferences.
                    fromServer = false;
                    ApplicationContext.getInstance().saveInPreferences("PREF_NOTIFICATION_cmntReply", String.valueOf(switchReplyToComment.isChecked()), false);
                    ApplicationContext.getInstance().saveInPreferences("PREF_NOTIFICATION_AllNotifications", String.valueOf(switchAllNotifications.isChecked()), false);
                    ApplicationContext.getInstance().saveInPreferences("PREF_NOTIFICATION_newPagePost", String.valueOf(switchNewSubscribedPagesIssues.isChecked()), false);
                    ApplicationContext.getInstance().saveInPreferences("PREF_NOTIFICATION_newTopicPost", String.valueOf(switchNewSubscribedTopicIssues.isChecked()), false);
                    ApplicationContext.getInstance().saveInPreferences("PREF_NOTIFICATION_consMsg", String.valueOf(switchNewConsultationChatMessagesIssues.isChecked()), false);
                }
            }
        }.execute();

        return rootView;
    }

    /**
     * Changes only whether the four dependent switches can be toggled; their checked values and
     * stored preferences stay as they are.
     */
    private void switchAllTrue() {
        switchNewSubscribedPagesIssues.setEnabled(true);
        switchNewSubscribedTopicIssues.setEnabled(true);
        switchNewConsultationChatMessagesIssues.setEnabled(true);
        switchReplyToComment.setEnabled(true);
    }

    private void switchAllFalse() {
        switchNewSubscribedPagesIssues.setEnabled(false);
        switchNewSubscribedTopicIssues.setEnabled(false);
        switchNewConsultationChatMessagesIssues.setEnabled(false);
        switchReplyToComment.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Built fresh for each change and captured by the background task, so each request carries
        // its own type name.
        final NotificationType notificationType = new NotificationType();
        switch (buttonView.getId()) {

            // The enabled state is updated before the fromServer check, so this also happens
            // during the server load and during a rollback.
            case R.id.switchAllNotifications:
                if (isChecked)
                    switchAllTrue();
                else
                    switchAllFalse();
                notificationType.Name = "AllNotifications";
                break;
            case R.id.switchNewConsultationChatMessagesIssues:
                notificationType.Name = "consMsg";
                break;
            case R.id.switchNewSubscribedTopicIssues:
                notificationType.Name = "newTopicPost";
                break;
            case R.id.switchNewSubscribedPagesIssues:
                notificationType.Name = "newPagePost";
                break;
            case R.id.switchReplyToComment:
                notificationType.Name = "cmntReply";
                break;
        }

        // Changes made by the code stop here; only user-driven changes start an update request.
        if (fromServer == false)
            new CAsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return settingsService.updateNotificationSettings(notificationType, isChecked);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The preference key is built as PREF_NOTIFICATION_ plus the type name, for
                    // example "PREF_NOTIFICATION_consMsg", which matches the keys read in
                    // onCreateView.
                    if (result)
                        ApplicationContext.getInstance().saveInPreferences("PREF_NOTIFICATION_" + notificationType.Name, String.valueOf(isChecked), false);
                    else {
                        Toast.makeText(ApplicationContext.getInstance(), "خطا در ارسال دستور", Toast.LENGTH_SHORT).show();
                        // Setting the flag around the rollback keeps the reverting setChecked from
                        // sending a second request, and the preference keeps its old value.
                        fromServer = true;
                        // Restores the previous value; if this is the master switch,
                        // onCheckedChanged runs again and re-applies the enabled state of the
                        // dependent switches.
                        buttonView.setChecked(isChecked ? false : true);
                        fromServer = false;
                    }

                }
            }.execute();
    }

    @Override
    public void onClick(View v) {
        // Each label toggles its switch only while that switch is enabled, so the four dependent
        // labels do nothing while the master switch is off.
        switch (v.getId()) {
            case R.id.txtAllNotifications:
                if (switchAllNotifications.isEnabled())
                    switchAllNotifications.setChecked(switchAllNotifications.isChecked() ? false : true);
                break;
            case R.id.txtNewSubscribedPagesIssues:
                if (switchNewSubscribedPagesIssues.isEnabled())
                    switchNewSubscribedPagesIssues.setChecked(switchNewSubscribedPagesIssues.isChecked() ? false : true);
                break;
            case R.id.txtNewSubscribedTopicIssues:
                if (switchNewSubscribedTopicIssues.isEnabled())
                    switchNewSubscribedTopicIssues.setChecked(switchNewSubscribedTopicIssues.isChecked() ? false : true);
                break;
            case R.id.txtNewConsultationChatMessagesIssues:
                if (switchNewConsultationChatMessagesIssues.isEnabled())
                    switchNewConsultationChatMessagesIssues.setChecked(switchNewConsultationChatMessagesIssues.isChecked() ? false : true);
                break;
            case R.id.txtReplyToComment:
                if (switchReplyToComment.isEnabled())
                    switchReplyToComment.setChecked(switchReplyToComment.isChecked() ? false : true);
                break;
        }
    }
}
