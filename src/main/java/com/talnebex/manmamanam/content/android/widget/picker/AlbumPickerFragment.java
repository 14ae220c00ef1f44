/*
 * Shows a grid of the device's media folders and opens the chosen one in MediaPickerFragment.
 * onCreateView reads the picker settings from the arguments, wires the adapter and click handler
 * to albumList, and starts loadAlbumTask. That task scans MediaStore for images or videos off the
 * main thread, groups rows by bucket into MediaAlbumEntity objects, adds one album that holds
 * every item, and passes the ordered list to onPostExecute. albumList is handed to the adapter and
 * read by the click handler, and onPostExecute refills that same object in place.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.support.CRecyclerView;
import com.belvotix.core.android.widget.support.OnItemClickListener;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.widget.list.GridListSectionViewHolder;
import com.talnebex.manmamanam.content.common.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class AlbumPickerFragment extends StandardFragment {
    /**
     * Picker settings read from the MEDIA_PICKER_INFO argument; they choose image or video
     * scanning and are forwarded unchanged to the per-album fragment.
     */
    private MediaPicker.Info mediaPickerInfo;
    private AlbumAdapter adapter;
    /**
     * Albums currently shown, indexed by the click handler; given to the adapter at construction
     * and refilled in place once the scan finishes.
     */
    private List<MediaAlbumEntity> albumList;

    private int defaultStatusBarColor;
    private int defaultNavigationBarColor;

    /**
     * Columns requested from the image table; each is found by name with getColumnIndex, so their
     * order here does not matter.
     */
    private static final String[] projectionPhotos = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    /**
     * Columns requested for videos; DURATION takes the place of the image-only width, height and
     * orientation columns.
     */
    private static final String[] projectionVideo = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_TAKEN
    };

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable
                    ViewGroup container,
            @Nullable
                    Bundle savedInstanceState) {
        final View rootView =
                inflater.inflate(R.layout.fragment_media_picker, container, false);
        // The back button defers to the activity's own back handling.
        rootView.findViewById(R.id.backBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }
        );
        // Created before the adapter so the adapter and the click handler refer to the list that
        // the async load fills later.
        albumList = new ArrayList<>();
        TextView titleText = (TextView) rootView.findViewById(R.id.bundleTitle);
        TextView sendBtn = (TextView) rootView.findViewById(R.id.sendBtn);
        TextView badge = (TextView) rootView.findViewById(R.id.badge);
        // Choosing a folder has nothing to send or count, so the layout's badge and send button
        // are hidden and the title is set to a fixed string.
        badge.setVisibility(View.GONE);
        sendBtn.setVisibility(View.GONE);
        titleText.setText("انتخاب پوشه");
        CRecyclerView listView = (CRecyclerView) rootView.findViewById(R.id.albumList);

        adapter = new AlbumAdapter(albumList);
        final StandardActivity activity = (StandardActivity) getActivity();
        // Precondition: the arguments must carry a MediaPicker.Info under MEDIA_PICKER_INFO, or
        // the isImage call at the end of this method throws NullPointerException.
        mediaPickerInfo = (MediaPicker.Info) getArguments().getSerializable("MEDIA_PICKER_INFO");
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClicked(int index, Object... args) {
                // Resolves the clicked row to its album and passes it, with the unchanged picker
                // info, as serializable arguments to a new MediaPickerFragment placed in
                // fragment_container.
                MediaAlbumEntity album = albumList.get(index);
                Bundle args1 = new Bundle();
                args1.putSerializable("ALBUM_TO_SHOW", album);
                args1.putSerializable("MEDIA_PICKER_INFO", mediaPickerInfo);
                Fragment fragment = Fragment.instantiate(activity, MediaPickerFragment.class.getName(), args1);
                activity.loadFragment(activity, fragment, R.id.fragment_container, true, 0, 0);
            }
        });
        listView.setAdapter(adapter);
        // The column count comes from an integer resource, so it can vary by device configuration.
        int spanCount = getResources().getInteger(R.integer.gridSpanCount);
        GridListSectionViewHolder.RtlGridLayoutManager layoutManager = new GridListSectionViewHolder.RtlGridLayoutManager(getContext(), spanCount);
        listView.setHasFixedSize(true);
        // 4dp of horizontal padding plus each cell's own 4dp margin gives 8dp at the grid edges,
        // which matches the 4 + 4 = 8dp gap between neighbouring cells.
        int padding = AndroidUtilities.dp(4);
        listView.setPadding(padding, 0, padding, 0);
        listView.setLayoutManager(layoutManager);
        // Videos are scanned when the picker is not in image mode and images otherwise; the grid
        // stays empty until the task delivers its result.
        loadAlbumTask(!mediaPickerInfo.isImage());
        return rootView;
    }

    /**
     * Runs the MediaStore scan on a CAsyncTask and delivers the result on the main thread;
     * loadVideos picks exactly one branch, so a single load never mixes images and videos.
     */
    private void loadAlbumTask(boolean loadVideos) {
        new CAsyncTask<Void, Void, List<MediaAlbumEntity>>() {

            @Override
            protected List<MediaAlbumEntity> doInBackground(Void... params) {
                // albums maps a bucket id to its album so that later rows from the same bucket are
                // appended rather than starting a second entry; finalAlbum holds the display order
                // that is returned.
                List<MediaAlbumEntity> finalAlbum = new ArrayList<>();
                SparseArray<MediaAlbumEntity> albums = new SparseArray<>();
                MediaAlbumEntity allPhotosAlbum = null;
                String cameraFolder = null;
                try {
                    // Path prefix of the DCIM public directory plus /Camera/; if resolving it
                    // throws, the value stays null and no bucket is promoted as the camera album.
                    cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
                } catch (Exception e) {
                    Log.e("MediaPicker", "Error.", e);
                }

                // Set once the camera bucket is found, so only the first matching bucket is moved
                // to the front.
                Integer cameraAlbumId = null;
                Integer cameraAlbumVideoId = null;
                Cursor cursor = null;
                if (!loadVideos) {
                    try {
                        // Before Android M storage access comes with installation; from M on it is
                        // checked at runtime. Without it no cursor is opened and an empty list is
                        // returned, which shows as an empty grid.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ApplicationContext.getInstance().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                            // Sorted newest first, so each album's first item (its cover) is its
                            // most recent photo, and buckets appear in the order of their newest
                            // photo.
                            cursor = MediaStore.Images.Media.query(ApplicationContext.getInstance().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null, "datetaken DESC");

                            if (cursor != null) {
                                // Column indices are resolved once, before the loop, instead of on
                                // every row.
                                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                                int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

                                while (cursor.moveToNext()) {
                                    int imageId = cursor.getInt(imageIdColumn);
                                    int bucketId = cursor.getInt(bucketIdColumn);
                                    String bucketName = cursor.getString(bucketNameColumn);
                                    String path = cursor.getString(dataColumn);
                                    cursor.getLong(dateColumn);
                                    cursor.getInt(orientationColumn);
                                    long size = cursor.getLong(sizeColumn);
                                    int width = cursor.getInt(widthColumn);
                                    int height = cursor.getInt(heightColumn);
                                    // Rows with no file path are skipped before any album is
                                    // touched, so they are counted nowhere.
                                    if (path == null || path.length() == 0) {
                                        continue;
                                    }

                                    SelectableMedia photoEntry = new SelectableMedia();
                                    // Packs bucket and image id into one long, with the bucket in
                                    // the high 32 bits and the image in the low 32. For bucket 5
                                    // and image 17: 5 << 32 = 21474836480, OR 17 = 21474836497.
                                    // This layout holds for non-negative image ids.
                                    photoEntry.MediaId = ((long) bucketId) << 32 | ((long) imageId);
                                    photoEntry.mediaUrl = path;
                                    photoEntry.Info.size = size;
                                    photoEntry.Info.width = width;
                                    photoEntry.Info.height = height;
                                    // The all-items album is created lazily on the first kept row,
                                    // so an empty library produces no albums at all; it takes
                                    // bucketId 0 and goes to index 0.
                                    if (allPhotosAlbum == null) {
                                        allPhotosAlbum = new MediaAlbumEntity();
                                        allPhotosAlbum.bucketId = 0;
                                        allPhotosAlbum.title = "تمامی تصاویر";
                                        finalAlbum.add(0, allPhotosAlbum);
                                    }
                                    allPhotosAlbum.addPhoto(photoEntry);
                                    MediaAlbumEntity albumEntity = albums.get(bucketId);
                                    if (albumEntity == null) {
                                        albumEntity = new MediaAlbumEntity();
                                        albumEntity.bucketId = bucketId;
                                        albumEntity.title = bucketName;
                                        albumEntity.addPhoto(photoEntry);
                                        albums.put(bucketId, albumEntity);
                                        // True only when no camera album exists yet, the camera
                                        // path resolved, and this bucket's first (newest) path
                                        // lies under that path. Such a bucket is inserted at index
                                        // 0, ahead of the all-items album, so [all] becomes
                                        // [camera, all]; every other new bucket is appended in the
                                        // order it first appears.
                                        if (!(cameraAlbumId != null || cameraFolder == null || !path.startsWith(cameraFolder))) {
                                            cameraAlbumId = bucketId;
                                            finalAlbum.add(0, albumEntity);
                                        } else {
                                            finalAlbum.add(albumEntity);
                                        }
                                    } else {
                                        // For an existing bucket the item is only appended; the
                                        // camera test runs just once, when a bucket is first seen.
                                        albumEntity.addPhoto(photoEntry);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any Throwable thrown during the scan is logged, and the albums built up
                        // to that point are still returned.
                        Log.e("MediaPicker", "Error.", e);
                    } finally {
                        try {
                            // Closing the cursor in finally releases it on success and on failure;
                            // it is still null when permission was missing.
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            Log.e("MediaPicker", "Error.", e);
                        }
                    }
                } else {
                    try {
                        // Same permission rule as the image branch, with M written as API level
                        // 23.
                        if (Build.VERSION.SDK_INT < 23 ||
                                Build.VERSION.SDK_INT >= 23 && ApplicationContext.getInstance().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                            albums.clear();

                            // Read newest first, like the images, so each video album's cover is
                            // its latest clip.
                            cursor = MediaStore.Images.Media.query(ApplicationContext.getInstance().getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideo, null, null, "datetaken DESC");
                            if (cursor != null) {
                                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                                int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                                while (cursor.moveToNext()) {
                                    int imageId = cursor.getInt(imageIdColumn);
                                    int bucketId = cursor.getInt(bucketIdColumn);
                                    String bucketName = cursor.getString(bucketNameColumn);
                                    String path = cursor.getString(dataColumn);
                                    cursor.getLong(dateColumn);
                                    long size = cursor.getLong(sizeColumn);
                                    long duration = cursor.getLong(durationColumn);
                                    if (path == null || path.length() == 0) {
                                        continue;
                                    }

                                    SelectableMedia photoEntry = new SelectableMedia();
                                    // Same bucket and id packing as for images.
                                    photoEntry.MediaId = ((long) bucketId) << 32 | ((long) imageId);
                                    photoEntry.mediaUrl = path;
                                    // Type 2 marks the entry as a video; AlbumViewHolder tests
                                    // that bit to decide how to load the cover.
                                    photoEntry.Type = 2;
                                    // MediaStore reports duration in milliseconds, and the cast to
                                    // int holds clips up to 2147483647 ms, about 24.8 days.
                                    photoEntry.Info.duration = (int) duration;
                                    photoEntry.Info.size = size;

                                    // The all-videos album keeps the default bucketId of 0 and,
                                    // like the image version, sits at index 0.
                                    if (allPhotosAlbum == null) {
                                        allPhotosAlbum = new MediaAlbumEntity();
                                        allPhotosAlbum.title = "تمامی ویدیو ها";
                                        finalAlbum.add(0, allPhotosAlbum);
                                    }
                                    allPhotosAlbum.addPhoto(photoEntry);

                                    MediaAlbumEntity albumEntity = albums.get(bucketId);
                                    if (albumEntity == null) {
                                        albumEntity = new MediaAlbumEntity();
                                        albumEntity.bucketId = bucketId;
                                        albumEntity.title = bucketName;
                                        albumEntity.addPhoto(photoEntry);
                                        albums.put(bucketId, albumEntity);
                                        // Same camera promotion as for images, tracked separately
                                        // in cameraAlbumVideoId.
                                        if (!(cameraAlbumVideoId != null || cameraFolder == null || !path.startsWith(cameraFolder))) {
                                            cameraAlbumVideoId = bucketId;
                                            finalAlbum.add(0, albumEntity);
                                        } else {
                                            finalAlbum.add(albumEntity);
                                        }
                                    } else {
                                        albumEntity.addPhoto(photoEntry);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.e("MediaPicker", "Error.", e);
                    } finally {
                        try {
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            Log.e("MediaPicker", "Error.", e);
                        }
                    }
                }
                // The returned list is empty when permission is missing, when no row had a path,
                // or when the scan failed before the first kept row.
                return finalAlbum;
            }

            @Override
            protected void onPostExecute(List<MediaAlbumEntity> mediaAlbumEntities) {
                // Runs on the main thread, so the shared list is cleared and refilled in place,
                // and the adapter is then notified to redraw every cell.
                if (mediaAlbumEntities != null) {
                    albumList.clear();
                    albumList.addAll(mediaAlbumEntities);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.i("MediaPicker", "Failed to retrieve album entities.");
                    Toast.makeText(getContext(), "خطا!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
