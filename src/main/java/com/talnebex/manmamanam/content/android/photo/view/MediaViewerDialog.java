/*
 * Dialog variant that pages through a list of media in a horizontal SnappyRecyclerView, with each
 * page bound by MediaAdapter.
 */
package com.talnebex.manmamanam.content.android.photo.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.SnappyRecyclerView.SnappyRecyclerView;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;

import java.util.List;

public class MediaViewerDialog extends AbstractMediaDialog {
    private List<MediaWrapper> mediaWrapperList;
    private MediaAdapter adapter;

    public MediaViewerDialog(Context context, List<MediaWrapper> mediaWrapperList) {
        // Uses DialogTheme through the one-argument base constructor.
        super(context);
        this.mediaWrapperList = mediaWrapperList;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.dialog_media_viewer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SnappyRecyclerView viewPager = (SnappyRecyclerView) findViewById(R.id.imageViewPager);
        // Horizontal and not reversed, using PageCategoryAdapter's RtlLinearLayoutManager.
        LinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(lm);
        // One DefaultPhotoActionListener serves every page, so gestures on any page toggle the
        // same title bar or dismiss the dialog.
        adapter = new MediaAdapter(mediaWrapperList, new DefaultPhotoActionListener());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected MediaWrapper getCurrentMedia() {
        // Always null, so the title is empty and the base onCreate adds no save item, leaving the
        // options button hidden.
        return null;
    }
}
