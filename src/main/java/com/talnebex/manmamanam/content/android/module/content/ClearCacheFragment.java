/*
 * Shows the disk usage of the app's storage folders and the database, and lets the user empty each
 * folder or optimize the database. onCreateView collects the size labels and makes the fragment
 * the click listener for every clear action. bindSizes then fills each label using
 * humanReadableByteCount with SI units. A clear click goes through clearCache, which asks for
 * confirmation only when the folder holds data, and then calls bindSizes again. The content-cache
 * switch writes UserConfig.cacheSettings.contentCacheEnabled and its preference directly.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.OptimizeService;

import java.io.File;
import java.sql.SQLException;
import java.util.Locale;

public class ClearCacheFragment extends StandardFragment implements View.OnClickListener
{

    /**
     * Obtained when the fragment is constructed and used by optimizedDatabase.
     */
    private final OptimizeService optimizeService = ApplicationContext.getInstance().getService(OptimizeService.class);
    private TextView txtSizeVideos;
    private TextView txtSizePhotos;
    private TextView txtSizeAllFiles;
    private TextView txtSizeAudios;
    private TextView txtSizeVoices;
    private TextView txtSizeClearCache;
    private TextView txtSizeTemp;
    private TextView txtSizeDatabase;


    /**
     * Picks the largest unit that keeps the value at or above 1. Example: 1500 bytes with si true
     * gives unit 1000 and exp 1, so the prefix is "k" and the result is "1.50 kB". With si false,
     * 2048 gives "2.00 KiB". Any value below the unit, including zero and negatives, is returned
     * as whole bytes, e.g. "0 B". Locale.US keeps the decimal separator a dot.
     */
    public static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        String s = bytes < unit ? bytes + " B" : null;
        if(s != null) {
            return s;
        }

        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because bytes is at least unit, so charAt(exp - 1) starts at the
        // kilo prefix. The binary form adds "i" to the prefix.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_clear_cache, container, false);
        TextView txtOptimized = (TextView) rootView.findViewById(R.id.txtOptimized);
        TextView txtClearVideos = (TextView) rootView.findViewById(R.id.txtClearVideos);
        txtSizeVideos = (TextView) rootView.findViewById(R.id.txtSizeVideos);
        TextView txtClearPhotos = (TextView) rootView.findViewById(R.id.txtClearPhotos);
        txtSizePhotos = (TextView) rootView.findViewById(R.id.txtSizePhotos);
        TextView txtClearAll = (TextView) rootView.findViewById(R.id.txtClearAll);
        txtSizeAllFiles = (TextView) rootView.findViewById(R.id.txtSizeAllFiles);
        TextView txtClearAudios = (TextView) rootView.findViewById(R.id.txtClearAudios);
        txtSizeAudios = (TextView) rootView.findViewById(R.id.txtSizeAudios);
        TextView txtClearVoices = (TextView) rootView.findViewById(R.id.txtClearVoices);
        txtSizeVoices = (TextView) rootView.findViewById(R.id.txtSizeVoices);
        txtSizeTemp = (TextView) rootView.findViewById(R.id.txtSizeTemp);
        TextView txtClearTemp = (TextView) rootView.findViewById(R.id.txtClearTemp);
        txtSizeDatabase = (TextView) rootView.findViewById(R.id.txtSizeDatabase);


        TextView txtClearCache = (TextView) rootView.findViewById(R.id.txtClearCache);
        SwitchCompat switchSaveContentsInCache = (SwitchCompat) rootView.findViewById(R.id.switchSaveContentsInCache);

        // The switch is seeded before its listener is attached, so the initial setChecked does not
        // save a preference.
        switchSaveContentsInCache.setChecked(UserConfig.cacheSettings.contentCacheEnabled);
        switchSaveContentsInCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserConfig.cacheSettings.contentCacheEnabled = isChecked;
                ApplicationContext.getInstance().saveInPreferences("PREF_CACHE_CONTENTS", String.valueOf(isChecked), false);
            }
        });

        txtSizeClearCache = (TextView) rootView.findViewById(R.id.txtSizeClearcash);


        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();

            }
        });
        txtClearAll.setOnClickListener(this);
        txtClearPhotos.setOnClickListener(this);
        txtClearVideos.setOnClickListener(this);
        txtClearAudios.setOnClickListener(this);
        txtClearVoices.setOnClickListener(this);
        txtClearTemp.setOnClickListener(this);
        txtOptimized.setOnClickListener(this);
        txtClearCache.setOnClickListener(this);


        // Sizes are computed synchronously while the view is created, by walking each folder.
        bindSizes();
        return rootView;
    }

    private void bindSizes()
    {
        // Every label, including the all-files total, uses SI (base 1000) units.
        txtSizeAllFiles.setText(humanReadableByteCount(AndroidUtilities.folderSize(ApplicationContext.getInstance().appBaseFolder), true));
        txtSizeAudios.setText(humanReadableByteCount((AndroidUtilities.folderSize(ApplicationContext.getInstance().getAudiosPath())), true));
        txtSizeVoices.setText(humanReadableByteCount((AndroidUtilities.folderSize(ApplicationContext.getInstance().getVoicePath())), true));
        txtSizeVideos.setText(humanReadableByteCount((AndroidUtilities.folderSize(ApplicationContext.getInstance().getVideosPath())), true));
        txtSizeTemp.setText(humanReadableByteCount((AndroidUtilities.folderSize(ApplicationContext.getInstance().getTempPath())), true));
        txtSizePhotos.setText(humanReadableByteCount((AndroidUtilities.folderSize(ApplicationContext.getInstance().getImagesPath())), true));
        txtSizeClearCache.setText(humanReadableByteCount((AndroidUtilities.folderSize(ApplicationContext.getInstance().getCacheDir())), true));
        // The database size is the length of its single file, not a folder walk.
        long databaseSize = ApplicationContext.getInstance().getDatabaseFile().length();
        txtSizeDatabase.setText(humanReadableByteCount(databaseSize, true));
    }

    @Override
    public void onClick(View v)
    {
        // Each clear label maps to the same folder that bindSizes measures for it. Clear-all
        // targets appBaseFolder, and the cache label targets getCacheDir().
        switch (v.getId())
        {
            case R.id.txtClearAll:
                clearCache(new File(ApplicationContext.getInstance().appBaseFolder));
                break;
            case R.id.txtClearAudios:
                clearCache(new File(ApplicationContext.getInstance().getAudiosPath()));
                break;
            case R.id.txtClearVoices:
                clearCache(new File(ApplicationContext.getInstance().getVoicePath()));
                break;
            case R.id.txtClearVideos:
                clearCache(new File(ApplicationContext.getInstance().getVideosPath()));
                break;
            case R.id.txtClearPhotos:
                clearCache(new File(ApplicationContext.getInstance().getImagesPath()));
                break;
            case R.id.txtClearTemp:
                clearCache(new File(ApplicationContext.getInstance().getTempPath()));
                break;
            case R.id.txtOptimized:
                optimizedDatabase();
                break;
            case R.id.txtClearCache:
                clearCache(ApplicationContext.getInstance().getCacheDir());
                break;
        }
    }

    /**
     * Runs optimize on the click thread and toasts how many items it reports deleted, then
     * refreshes the sizes. On SQLException only the stack trace is printed: no toast is shown and
     * the sizes are not refreshed.
     */
    private void optimizedDatabase()
    {
        try
        {
            int deleteCount = optimizeService.optimize();
            Toast.makeText(getActivity(), String.format(Locale.US,"%d item deleted!",deleteCount),Toast.LENGTH_SHORT).show();
            bindSizes();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the folder measures zero bytes, so a click on an empty folder shows no
     * dialog. Otherwise it shows a custom confirmation dialog.
     */
    private void clearCache(final File directory)
    {
        if (AndroidUtilities.folderSize(directory) > 0)
        {
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = new AlertDialog.Builder(getContext());

            View dialogView = android.view.View.inflate(getContext(), R.layout.custom_alert, null);
            ((TextView) dialogView.findViewById(R.id.alertDescription)).setText(R.string.txtClearCacheWarning);
            dialogBuilder.setView(dialogView);


            TextView txtNo = (TextView) dialogView.findViewById(R.id.txtNo);
            TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);

            final AlertDialog alertDialog = dialogBuilder.create();

            // The dialog is shown before the buttons get listeners. Both are attached in the same
            // call, before any tap can be handled.
            alertDialog.show();

            txtOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cleaning happens before bindSizes so the labels show the sizes after
                    // deletion. Then the dialog is dismissed.
                    AndroidUtilities.cleanDirectory(directory);
                    bindSizes();
                    alertDialog.cancel();
                }
            });

            txtNo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancelling leaves the folder and the labels untouched.
                    alertDialog.cancel();
                }
            });
        }
    }
}
