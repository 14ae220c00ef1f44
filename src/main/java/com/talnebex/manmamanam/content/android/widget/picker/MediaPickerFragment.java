/*
 * Shows one album's media as a grid and lets the user pick items, returning them through
 * MediaPicker.CallbackCenter before finishing the host activity. The picker info and the album
 * come in from the fragment arguments. The album's media is copied into mediaList and handed to a
 * MediaAdapter. That adapter's click listener receives action codes from the cells and either
 * finishes at once, opens a crop screen, or toggles selection. selectedMediaCount tracks how many
 * items in mediaList are selected and drives the badge and the send button through updateCount.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.belvotix.core.android.widget.support.OnItemClickListener;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.photo.PhotoCropFragment;
import com.talnebex.manmamanam.content.android.widget.list.GridListSectionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerFragment extends StandardFragment {

    /**
     * The list is a new ArrayList, but it holds the same SelectableMedia objects as
     * album.allMedia, so changing isSelected here also changes the album's items.
     */
    public List<SelectableMedia> mediaList;
    public MediaAdapter adapter;
    public CRecyclerView listView;
    public TextView title;
    public TextView sendBtn;
    public TextView badge;
    /**
     * Must equal the number of items in mediaList with isSelected set. Only onCreateView and the
     * checkbox branch of the click listener change it.
     */
    private int selectedMediaCount = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_picker, container, false);
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button uses the activity's own back handling instead of closing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });

        // Both arguments are required. Without the arguments bundle or the album, this method
        // fails with an exception here or at album.allMedia.
        final MediaPicker.Info mediaPickerInfo = (MediaPicker.Info) getArguments().getSerializable("MEDIA_PICKER_INFO");
        MediaAlbumEntity album = (MediaAlbumEntity) getArguments().getSerializable("ALBUM_TO_SHOW");
        mediaList = new ArrayList<>(album.allMedia);

        listView = (CRecyclerView) rootView.findViewById(R.id.albumList);
        title = (TextView) rootView.findViewById(R.id.bundleTitle);
        sendBtn = (TextView) rootView.findViewById(R.id.sendBtn);
        badge = (TextView) rootView.findViewById(R.id.badge);

        // The count is rebuilt from the items because an album can arrive with items already
        // selected. Resetting it first stops a recreated view from adding to an old total.
        selectedMediaCount = 0;

        for (int i = 0; i < mediaList.size(); i++) {
            SelectableMedia media = mediaList.get(i);
            if (media.isSelected)
                selectedMediaCount++;
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are sent in grid order, not in the order they were picked.
                ArrayList<SelectableMedia> selectedMediaList = new ArrayList<>();
                for (int i = 0; i < mediaList.size(); i++) {
                    SelectableMedia media = mediaList.get(i);
                    if (media.isSelected)
                        selectedMediaList.add(media);
                }

                MediaPicker.CallbackCenter.getInstance().notifyObserver(selectedMediaList);
                getActivity().finish();
            }
        });

        adapter = new MediaAdapter(mediaList, mediaPickerInfo);
        listView.setAdapter(adapter);
        updateCount();
        title.setText(album.title);
        // In single mode the send button is hidden, because a single tap sends or crops straight
        // away.
        if (!mediaPickerInfo.isSingleMode()) {
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.GONE);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClicked(int index, Object... args) {
                SelectableMedia media = mediaList.get(index);
                if (args.length > 0) {
                    // 6: image tapped in single mode, 5: checkbox toggled, 7: unused
                    if (args[0].equals(6)) {
                        // The crop route is used only for image pickers whose crop flag is set.
                        // Any other single tap falls through to the plain send further down.
                        if (mediaPickerInfo.isImage() && mediaPickerInfo.getImagePicker().isCrop()) {
                            PhotoCropFragment photoCropFragment = new PhotoCropFragment();

                            // The bundle is left empty. The bitmap goes to the crop fragment
                            // through setImage instead.
                            Bundle bundle = new Bundle();
                            // Decoded at up to 2000x2000, and handed over outside the arguments,
                            // which are kept in the saved state.
                            Bitmap bm = MediaController.getBitmapEfficiently(media.mediaUrl, 2000, 2000);
                            photoCropFragment.setImage(bm);
                            photoCropFragment.setArguments(bundle);

                            StandardActivity activity = (StandardActivity) getActivity();
                            // The crop fragment is put into R.id.fragment_container of the host
                            // StandardActivity. The cast fails if the host is not a
                            // StandardActivity.
                            activity.loadFragment(activity, photoCropFragment, R.id.fragment_container, true, 0, 0);

                            photoCropFragment.setPhotoEditActivityDelegate(new PhotoCropFragment.PhotoEditActivityDelegate() {
                                @Override
                                public void didFinishEdit(Bitmap bitmap) {
                                    // The cropped bitmap is scaled to exactly the size set in the
                                    // picker info. For example, 512 by 512 gives a 512x512 result,
                                    // whatever size the user cropped.
                                    int croppedW = mediaPickerInfo.getImagePicker().getCroppedWidth();
                                    int croppedH = mediaPickerInfo.getImagePicker().getCroppedHeight();
                                    Bitmap rawImageFile = Bitmap.createScaledBitmap(bitmap, croppedW, croppedH, true);

                                    MediaPicker.CallbackCenter.getInstance().notifyObserver(rawImageFile);
                                    Activity activity = getActivity();

                                    // By the time the edit finishes, the fragment may no longer be
                                    // attached. getActivity then returns null, so finish is
                                    // skipped.
                                    if (activity != null) {
                                        getActivity().finish();
                                    }
                                }
                            });

                        } else if (mediaPickerInfo.isVideo() && mediaPickerInfo.getVideoPicker().isConvert()) {
                            throw new UnsupportedOperationException("Not implemented.");
                        } else {
                            // The item is marked selected before sending, so the receiver sees a
                            // list of one selected item.
                            media.isSelected = true;
                            ArrayList<SelectableMedia> selectedMediaList = new ArrayList<>();
                            selectedMediaList.add(media);
                            MediaPicker.CallbackCenter.getInstance().notifyObserver(selectedMediaList);
                            getActivity().finish();
                        }
                    } else if (args[0].equals(5)) {
                        // Deselecting is always allowed. Selecting is refused once the limit is
                        // reached: with a maximum of 3 and 3 already picked, a fourth tap leaves
                        // the item unselected and shows a short toast.
                        if (media.isSelected) {
                            media.isSelected = false;
                            selectedMediaCount--;
                        } else {
                            if (selectedMediaCount >= mediaPickerInfo.getMaxSelection()) {
                                media.isSelected = false;
                                Toast.makeText(getContext(), "به حد نهایت رسید.", Toast.LENGTH_SHORT).show();

                            } else {
                                media.isSelected = true;
                                selectedMediaCount++;
                            }
                        }
                        // The cell redraws its checkbox from isSelected after this listener
                        // returns. Here only the badge and the send button need refreshing.
                        updateCount();
                    } else if (args[0].equals(7)) {
                    }
                }

            }
        });

        // The number of grid columns comes from an integer resource, so it can vary by
        // configuration.
        int spanCount = getResources().getInteger(R.integer.mediaGridSpanCount);
        GridListSectionViewHolder.RtlGridLayoutManager layoutManager = new GridListSectionViewHolder.RtlGridLayoutManager(getContext(), spanCount);
        listView.setHasFixedSize(true);
        int padding = AndroidUtilities.dp(2);
        listView.setPadding(padding, padding, padding, padding);
        listView.setLayoutManager(layoutManager);


        return rootView;
    }

    /**
     * With nothing selected, the badge is hidden and the send button is dimmed to half opacity and
     * disabled. Otherwise the badge shows the count, formatted by Utils.persianNumbers.
     */
    private void updateCount() {
        if (selectedMediaCount == 0) {
            badge.setVisibility(View.GONE);
            sendBtn.setAlpha(0.5f);
            sendBtn.setEnabled(false);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(Utils.persianNumbers(String.valueOf(selectedMediaCount)));
            sendBtn.setAlpha(1f);
            sendBtn.setEnabled(true);
        }
    }

    /**
     * Only calls the superclass. The fragment keeps no view state of its own to release.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
