/*
 * Hosts the screens MediaPicker launches and picks a fragment by the MODE extra: the album picker,
 * or a crop screen for a captured photo. The cropped image is scaled to the configured size and
 * sent through MediaPicker.CallbackCenter. The picker settings arrive serialized under
 * MEDIA_PICKER_INFO, and all extras are copied into the fragment's arguments. Whenever the
 * activity finishes, the registered caller is cleared so nothing is delivered later.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.photo.PhotoCropFragment;

@SuppressWarnings("unused")
public class MediaPickerActivity extends StandardActivity {

    public static final int MODE_ALBUM = 0;
    public static final int MODE_CROP = 1;
    public static final int MODE_CONVERT = 2;

    private Uri mImageUri;
    private Uri mVideoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout flags are set on the decor view before super.onCreate so the content is laid
        // out behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        Bundle extras = getIntent().getExtras();
        // Extras are assumed present; MediaPicker always supplies both MODE and MEDIA_PICKER_INFO.
        MediaPicker.Info mediaPickerInfo = (MediaPicker.Info)extras.getSerializable("MEDIA_PICKER_INFO");
        // A missing MODE falls back to the album screen.
        int mode = extras.getInt("MODE" , MODE_ALBUM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(0xff151515);
            window.setNavigationBarColor(0xff151515);
        }
        StandardFragment fragment = null;
        // The copy carries every extra, including MEDIA_PICKER_INFO, into the fragment's
        // arguments.
        Bundle args = new Bundle(extras);

        if(mode == MODE_ALBUM) {
            fragment = new AlbumPickerFragment();
        }else if(mode == MODE_CONVERT) {
            throw new UnsupportedOperationException("Not implemented.");
        }else if(mode == MODE_CROP){

            fragment = new PhotoCropFragment();
            Uri imageUri = extras.getParcelable("IMAGE_TO_CROP_URI");
            // The image is capped at 1500 px on its longer side before it is handed to the crop
            // fragment, outside its arguments, which are kept in the saved state.
            Bitmap bitmap = MediaPicker.getImageResult(this , imageUri);
            ((PhotoCropFragment) fragment).setImage(bitmap);
            ((PhotoCropFragment) fragment).setPhotoEditActivityDelegate(new PhotoCropFragment.PhotoEditActivityDelegate() {
                @Override
                public void didFinishEdit(Bitmap bitmap) {
                    // The edited image is stretched to the configured crop size without keeping
                    // its aspect ratio; for example, crop(300, 300) always yields a 300x300
                    // bitmap.
                    int w = mediaPickerInfo.getImagePicker().getCroppedWidth();
                    int h = mediaPickerInfo.getImagePicker().getCroppedHeight();
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    // The result is delivered while the caller is still registered; finishing then
                    // leads to onDestroy, which clears it.
                    MediaPicker.CallbackCenter.getInstance().notifyObserver(bitmap1);
                    MediaPickerActivity.this.finish();
                }
            });
        }else {
            // An unknown mode closes the screen at once, and because the activity is finishing,
            // onDestroy clears the registration.
            finish();
            return;
        }

        if(fragment != null){
            fragment.setArguments(args);
            loadFragment(this, fragment, R.id.fragment_container , false , 0 , 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mImageUri != null)
            outState.putParcelable("IMAGE_URI" , mImageUri);
        if(mVideoUri != null)
            outState.putParcelable("VIDEO_URI" , mVideoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageUri = savedInstanceState.getParcelable("IMAGE_URI");
        mVideoUri = savedInstanceState.getParcelable("VIDEO_URI");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that finishes, after success as well, clears the registration so no later
        // result is delivered; one destroyed to be recreated, as on rotation, keeps it.
        if (isFinishing())
            MediaPicker.CallbackCenter.getInstance().notifyFailed();
    }
}
