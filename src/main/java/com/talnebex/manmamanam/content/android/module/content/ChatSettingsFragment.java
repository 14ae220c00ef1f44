/*
 * Toggles two chat preferences, auto-scroll and automatic media download. Each switch starts from
 * the current flag in UserConfig.chatSettings. On every change it updates that in-memory flag and
 * saves it under its own preference key as the string "true" or "false".
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.model.UserConfig;

public class ChatSettingsFragment extends StandardFragment
{
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_chat_settings,container, false);
        // The switchSaveContentsInCache variable is bound to the R.id.switchAutoScroll view and
        // controls isAutoScrollEnable.
        SwitchCompat switchSaveContentsInCache = (SwitchCompat) rootView.findViewById(R.id.switchAutoScroll);
        // The initial state is set before the listener is attached, so seeding the switch does not
        // write a preference.
        switchSaveContentsInCache.setChecked(UserConfig.chatSettings.isAutoScrollEnable);
        switchSaveContentsInCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserConfig.chatSettings.isAutoScrollEnable = isChecked;
                // The in-memory flag is updated first, so the rest of the app sees the change even
                // before the preference is written.
                ApplicationContext.getInstance().saveInPreferences("PREF_CHAT_AUTO_SCROLL", String.valueOf(isChecked), false);
            }
        });

        SwitchCompat switchAutoDownloadMedia = (SwitchCompat) rootView.findViewById(R.id.switchAutoDownloadMedia);
        // As above, the switch is seeded before its listener exists, so opening the screen causes
        // no save.
        switchAutoDownloadMedia.setChecked(UserConfig.chatSettings.isAutoDownloadEnabled);
        switchAutoDownloadMedia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserConfig.chatSettings.isAutoDownloadEnabled = isChecked;
                ApplicationContext.getInstance().saveInPreferences("PREF_CHAT_AUTO_DOWNLOAD_MEDIA", String.valueOf(isChecked), false);
            }
        });
        return rootView;
    }
}
