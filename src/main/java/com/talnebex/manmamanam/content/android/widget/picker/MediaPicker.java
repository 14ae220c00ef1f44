/*
 * Collects image or video picking options through a fluent builder, then either opens the device
 * camera directly or starts a picker screen, and finally hands a Bitmap or a media list to one
 * listener. Builder.image() or video() creates an ImagePicker or VideoPicker stored in a
 * serializable Info, apply() returns to the builder, build() wraps it in a MediaPicker, and
 * getResult(listener) registers that picker in the static CallbackCenter before anything is
 * launched. Camera results must be passed by the host activity or fragment into
 * processActivityResult, which decodes, downscales and rotates a photo or checks a recorded video
 * before notifying CallbackCenter. The picker screen reports through the same CallbackCenter,
 * which holds a single caller, so registering a new picker replaces the previous one.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.widget.GenericFileProvider;
import com.talnebex.manmamanam.content.common.logger.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class MediaPicker {

    /**
     * Request codes handed to startActivityForResult; processActivityResult matches on them, so
     * the host must not reuse them for its own requests.
     */
    private static final int REQUEST_CAMERA = 10313;
    private static final int CAMERA_CAPTURE_VIDEO = 10314;
    /**
     * Cap in pixels for the longer side of a decoded photo in getImageResult.
     */
    private static final int MAX_IMAGE_TO_CROP_PIXEL = 1500;

    /**
     * Cleared once the album screen is launched or a camera result is handled; after that
     * getResult throws, so each MediaPicker starts one pick.
     */
    private Builder builder;
    private MediaPicker(Builder builder) {
        this.builder = builder;
    }

    private void setResult(Bitmap bmp){
        listener.onDelivered(bmp);
    }

    private void setResult(List<SelectableMedia> mediaList){
        listener.onDelivered(mediaList);
    }

    /**
     * Only drops the registration; the listener gets no callback of its own for a failed or
     * cancelled pick.
     */
    private void finish(){
        CallbackCenter.getInstance().unregisterObserver(this);
    }

    private OnResultDeliveredListener listener;
    /**
     * The route depends on the chosen mode: camera on and gallery off goes straight to capture,
     * and anything else opens the album screen with the serialized Info. For example
     * image().camera(true).gallery(false) launches the camera, while image().camera(true) keeps
     * the default gallery(true) and opens the album. Registration comes first so a result from
     * either route reaches this listener.
     */
    public void getResult(OnResultDeliveredListener listener){
        if(builder == null) throw new RuntimeException("You must call build() before call getResult(listener)");
        this.listener = listener;
        CallbackCenter.getInstance().register(this);
        Info info = builder.info;
        if(info.isVideo() && info.getVideoPicker().acceptCamera() && !info.getVideoPicker().acceptGallery()) {
            dispatchTakeVideoIntent();
        }else if(info.isImage() && info.getImagePicker().acceptCamera() && !info.getImagePicker().acceptGallery()) {
            dispatchTakePictureIntent();
        }else {
            Intent intent = new Intent(builder.context , MediaPickerActivity.class);
            intent.putExtra("MODE" , MediaPickerActivity.MODE_ALBUM);
            intent.putExtra("MEDIA_PICKER_INFO" , builder.info);
            ActivityCompat.startActivity(builder.context , intent , null);
            // Only the album route clears the builder here; the camera routes keep it because
            // processActivityResult needs its context and info.
            builder = null;
        }
    }

    /**
     * Content URIs given to the camera as EXTRA_OUTPUT and read back when the result arrives; they
     * live only in this object, so the same MediaPicker must receive processActivityResult.
     */
    private Uri mImageUri;
    private Uri mVideoUri;

    /**
     * If the file cannot be created the exception is printed and no camera starts, so the listener
     * is never called. Without a fragment the context must be an Activity, or the cast throws
     * ClassCastException.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // This URI is also what getRealPathFromURI later maps back to a file path for EXIF and
            // size checks.
            mImageUri = GenericFileProvider.getUriForFile(builder.context,"com.soroushmehr.GhadamBeGhadam.provider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT , mImageUri);
            if(builder.fragment != null)
                builder.fragment.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            else{
                Activity a = (Activity)builder.context;
                a.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Video counterpart of dispatchTakePictureIntent, with the same early exit when the file
     * cannot be created.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File videoFile = null;
        try{
            videoFile = createVideoFile();
        }catch (IOException e){
            e.printStackTrace();
        }
        if (videoFile == null) {
            return;
        }
        mVideoUri = GenericFileProvider.getUriForFile(builder.context,"com.soroushmehr.GhadamBeGhadam.provider", videoFile);
        // A value of 1 asks the camera app for high quality; 0 would ask for low.
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY , 1);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT , mVideoUri);
        if(builder.fragment != null)
            builder.fragment.startActivityForResult(takeVideoIntent, CAMERA_CAPTURE_VIDEO);
        else{
            Activity a = (Activity)builder.context;
            a.startActivityForResult(takeVideoIntent, CAMERA_CAPTURE_VIDEO);
        }

    }

    /**
     * The name has one-second resolution, so two captures within the same second reuse one file:
     * the earlier one is deleted and an empty file is created in its place.
     */
    public static File createImageFile()throws IOException{
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File image = new File(ApplicationContext.getInstance().getImagesPath(), imageFileName);
        if (image.exists()) {
            image.delete();
        }
        image.createNewFile();
        return image;
    }

    /**
     * Same naming scheme as createImageFile, but placed in the temp directory with an .mp4 name.
     */
    public static File createVideoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String videoFileName = "MOV_" + timeStamp + ".mp4";
        File video = new File(ApplicationContext.getInstance().getTempPath(), videoFileName);
        if (video.exists()) {
            video.delete();
        }
        video.createNewFile();
        return video;
    }

    //********************************************************************************************* Receiver
    public boolean processActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false only for request codes it does not own, so the host can route those
        // elsewhere. A cancelled capture still returns true and clears the builder without
        // notifying, leaving the listener uncalled.
        boolean result = true;
        if (requestCode == REQUEST_CAMERA) {
            if(resultCode == Activity.RESULT_OK){
               processImageResult(builder , mImageUri);
            }
            builder = null;
        } else if (requestCode == CAMERA_CAPTURE_VIDEO) {
            if(resultCode == Activity.RESULT_OK){
                processVideoResult(builder , mVideoUri);
            }
            builder = null;
        }else {
            result = false;
        }
        return result;
    }

    /**
     * With cropping on, only the URI is forwarded and the crop screen decodes it; otherwise the
     * photo is decoded here and delivered as a Bitmap.
     */
    private static void processImageResult(Builder builder , Uri mImageUri){
        if(builder.info.getImagePicker().isCrop()){
            Intent intent = new Intent(builder.context , MediaPickerActivity.class);
            intent.putExtra("MODE" , MediaPickerActivity.MODE_CROP);
            intent.putExtra("MEDIA_PICKER_INFO" , builder.info);
            intent.putExtra("IMAGE_TO_CROP_URI" , mImageUri);
            ActivityCompat.startActivity(builder.context , intent , null);
        }else {
            Bitmap bitmap = getImageResult(builder.context, mImageUri);
            CallbackCenter.getInstance().notifyObserver(bitmap);
        }
    }

    /**
     * Returns null when grabImage cannot load the photo. Example: 4000x3000 gives ratio 1.333,
     * width is capped to 1500 and height becomes (int)(1500 / 1.333) = 1125; a 3000x4000 portrait
     * becomes 1125x1500. A square image takes the else branch and is capped by height. Smaller
     * images keep their size but are still passed through createScaledBitmap.
     */
    @Nullable
    public static Bitmap getImageResult(Context context , Uri mImageUri ) {
        Log.i("MediaPicker" , "Image uri taking from camera is: " + mImageUri);
        Bitmap bm = grabImage(context , mImageUri);
        if(bm != null){
            int w = bm.getWidth();
            int h = bm.getHeight();
            double ratio = (double) w / h;
            if(w > h){
                if(w > MAX_IMAGE_TO_CROP_PIXEL){
                    w = MAX_IMAGE_TO_CROP_PIXEL;
                    h = (int)(w / ratio);
                }
            }else{
                if(h > MAX_IMAGE_TO_CROP_PIXEL){
                    h = MAX_IMAGE_TO_CROP_PIXEL;
                    w = (int)(h * ratio);
                }
            }
            bm = Bitmap.createScaledBitmap(bm, w, h, true);
        }
        return bm;
    }

    /**
     * The video counts as saved only when the mapped file exists and is non-empty; otherwise a
     * toast is shown and nothing is delivered, so the registration stays in place.
     */
    public static void processVideoResult(Builder builder , Uri mVideoUri){
        // if convert is needed should start MediaPicker activity with corresponding mode
        Log.i("MediaPicker" , "Video uri taking from camera is: " + mVideoUri);
        String selectedVideoPath = getRealPathFromURI(builder.context , mVideoUri);
        File videoFile = new File(selectedVideoPath);
        if(videoFile.exists() && videoFile.length() > 0){
            SelectableMedia media = new SelectableMedia();
            media.Type = 2;
            media.isSelected = true;
            media.mediaUrl = selectedVideoPath;
            media.Info.size = (int) videoFile.length();
            // In convert mode only the file path is sent to the picker screen; the media object
            // built above is not delivered from this branch.
            if(builder.info.getVideoPicker().isConvert()){
                Intent intent = new Intent(builder.context , MediaPickerActivity.class);
                intent.putExtra("MODE" , MediaPickerActivity.MODE_CONVERT);
                intent.putExtra("MEDIA_PICKER_INFO" , builder.info);
                intent.putExtra("VIDEO_TO_CONVERT" , selectedVideoPath);
                ActivityCompat.startActivity(builder.context , intent , null);
            }else {
                List<SelectableMedia> mediaList = new ArrayList<>();
                mediaList.add(media);
                CallbackCenter.getInstance().notifyObserver(mediaList);
            }
        }else{
            Toast.makeText(builder.context , "خطا در ذخیره ویدئو" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds a file path from the URI by dropping the first path segment and joining the rest
     * under baseDirPath. Example: segments [a, b, c, x.jpg] give baseDirPath + "b/c/" + "x.jpg"; a
     * single segment [x.jpg] skips the loop and gives baseDirPath + "x.jpg".
     */
    private static String getRealPathFromURI(Context context, Uri contentURI) {
        String result = ApplicationContext.getInstance().baseDirPath;
        List<String> pathSegments = contentURI.getPathSegments();
        for(int i = 1 ; i < pathSegments.size() - 1 ; i++){
            result += pathSegments.get(i) + "/";
        }
        result += contentURI.getLastPathSegment();
        return result;
    }

    /**
     * Retries every 10 ms while getBitmap returns null and gives up after 501 attempts, about five
     * seconds of sleeping. Any exception, such as an unreadable URI, leaves the loop at once and
     * the method returns null.
     */
    private static Bitmap grabImage(Context context , Uri mImageUri) {
        context.getContentResolver().notifyChange(mImageUri, null);
        ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = null;
        int tryCount = 0;
        try {
            do {
                bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, mImageUri);
                if (bitmap != null) {
                    // If it's too large, release different memory caches to grab more memory
                    if (ApplicationContext.getFreeMemorySize() < MediaController.getBytes(bitmap)) {
                        MediaController.getInstance().releaseAll();
                    }
                    // The file path rebuilt from the URI is used for EXIF. If that file can't be read,
                    // the unrotated bitmap is returned.
                    bitmap = rotateBitmapIfNeeded(bitmap , getRealPathFromURI(context , mImageUri));
                    break;
                } else {
                    Thread.sleep(10);
                    if (++tryCount > 500) {
                        break;
                    }
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*It is dependent to file path, so it's a bad practice.*/
    private static Bitmap rotateBitmapIfNeeded(Bitmap bm , String selectedImagePath){
        try {
            // Only the three plain rotation tags are handled; every other orientation value leaves
            // rotate at 0, and the original bitmap is returned unchanged. Any exception is logged
            // and also returns the original.
            Matrix matrix = new Matrix();
            ExifInterface ei = new ExifInterface(selectedImagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            matrix.preRotate(rotate);
            if (rotate != 0) {
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
        }catch (Exception e){
            Log.i("MediaController" , "Exception while rotating bitmap: " + e.toString());
        }
        return bm;
    }

    /**
     * With no fragment, camera results go through the context, which must then be an Activity.
     */
    public static MediaPicker.Builder from(Context context){
        return from(null , context);
    }

    public static MediaPicker.Builder from(@Nullable Fragment fragment , Context context){
        return new MediaPicker.Builder(fragment,context);
    }

    /**
     * Clears whatever picker is registered; any later notifications are dropped.
     */
    public static void release(){
        CallbackCenter.getInstance().unregisterAll();
    }

    /**
     * Photo results arrive as a Bitmap, from the camera or the crop screen, and video results as a
     * one-item list.
     */
    public interface OnResultDeliveredListener {
        void onDelivered(Bitmap image);
        void onDelivered(List<SelectableMedia> mediaList);
    }

    //********************************************************************************************* Builder
    public static class Builder{

        private transient Context context;
        private transient Fragment fragment;
        private Info info;

        /**
         * The fragment may be null; the camera routes then fall back to the context.
         */
        private Builder(@Nullable Fragment fragment , Context context){
            this.context = context;
            this.fragment = fragment;
            this.info = new Info();
            // Info starts in image mode, so its image picker starts with the defaults.
            image();
        }

        public MediaPicker build(){
            return new MediaPicker(this);
        }

        /**
         * A value of 1 switches singleMode on, and a later call with another value does not switch
         * it off again. maxSelection stays -1 until this is called.
         */
        public Builder setMaxSelection(int maxSelection){
            info.maxSelection = maxSelection;
            if(maxSelection == 1) info.singleMode = true;
            return this;
        }

        /**
         * Switching mode discards the other picker, so only the last of image() and video() takes
         * effect, and each call starts a fresh picker with default settings.
         */
        public VideoPicker video(){
            info.video = true;
            info.image = false;
            info.imagePicker = null;
            return info.videoPicker = new VideoPicker(this);
        }

        public ImagePicker image(){
            info.image = true;
            info.video = false;
            info.videoPicker = null;
            return info.imagePicker = new ImagePicker(this);
        }
    }


    public static class VideoPicker implements Serializable{

        /**
         * Builder is not Serializable, so this field must be transient for Info to go into an
         * Intent; after deserialization it is null and apply() returns null.
         */
        private transient Builder builderInstance;

        /**
         * Stays null until convert() is called.
         */
        private List<VideoQuality> acceptedQualities;
        private boolean acceptGallery = true;
        private boolean acceptCamera = false;
        private boolean convert = false;

        private VideoPicker(Builder builderInstance){
            this.builderInstance = builderInstance;
        }

        public VideoPicker convert(){
            this.convert = true;
            // Fixed-size list of every VideoQuality constant, DEFAULT included.
            acceptedQualities = Arrays.asList(VideoQuality.values());
            return this;
        }

        public boolean isConvert(){
            return this.convert;
        }

        public List<VideoQuality> getAcceptedQualities() {
            return acceptedQualities;
        }

        public VideoPicker camera(boolean open){
            this.acceptCamera = open;
            return this;
        }

        public VideoPicker gallery(boolean open){
            this.acceptGallery = open;
            return this;
        }

        public boolean acceptGallery(){
            return this.acceptGallery;
        }

        public boolean acceptCamera(){
            return this.acceptCamera;
        }

        public Builder apply(){
            return this.builderInstance;
        }
    }


    /**
     * The crop size is read by MediaPickerActivity to scale the edited image; the bound values are
     * only stored and returned here.
     */
    public static class ImagePicker implements Serializable{

        private transient Builder builderInstance;

        private boolean acceptGallery;
        private boolean acceptCamera;
        private boolean crop;
        private int croppedWidth;
        private int croppedHeight;
        private boolean bound;
        private int boundWidth;
        private int boundHeight;

        private ImagePicker(Builder builderInstance){
            acceptGallery = true;
            acceptCamera = false;
            crop = false;
            croppedWidth = 0;
            croppedHeight = 0;
            bound = false;
            boundWidth = 0;
            boundHeight = 0;
            this.builderInstance = builderInstance;
        }

        public ImagePicker bound(int width , int height){
            this.bound = true;
            this.boundHeight = height;
            this.boundWidth = width;
            return this;
        }

        /**
         * Width and height must both be positive, because the crop screen passes them to
         * createScaledBitmap, which throws IllegalArgumentException otherwise.
         */
        public ImagePicker crop(int width , int height){
            this.crop = true;
            this.croppedHeight = height;
            this.croppedWidth = width;
            return this;
        }

        public ImagePicker camera(boolean open){
            this.acceptCamera = open;
            return this;
        }

        public ImagePicker gallery(boolean open){
            this.acceptGallery = open;
            return this;
        }

        public boolean acceptGallery(){
            return this.acceptGallery;
        }

        public boolean acceptCamera(){
            return this.acceptCamera;
        }

        public boolean isCrop() {
            return crop;
        }

        public int getCroppedWidth() {
            return croppedWidth;
        }

        public int getCroppedHeight() {
            return croppedHeight;
        }

        public boolean isBound() {
            return bound;
        }

        public int getBoundWidth() {
            return boundWidth;
        }

        public int getBoundHeight() {
            return boundHeight;
        }

        public Builder apply(){
            return this.builderInstance;
        }
    }


    /**
     * Serializable settings sent to the picker screen under MEDIA_PICKER_INFO. Because the Builder
     * constructor calls image() and each mode switch nulls the other picker, exactly one of
     * videoPicker and imagePicker is non-null, matching the video and image flags.
     */
    public static class Info implements Serializable{

        private int maxSelection;
        private boolean video;
        private VideoPicker videoPicker;
        private ImagePicker imagePicker;
        private boolean image;
        private boolean singleMode;

        public Info(){
            maxSelection = -1;
            video = false;
            videoPicker = null;
            imagePicker = null;
            singleMode = false;
            image = true;
        }

        public int getMaxSelection() {
            return maxSelection;
        }

        public boolean isVideo() {
            return video;
        }

        public VideoPicker getVideoPicker() {
            return videoPicker;
        }

        public ImagePicker getImagePicker() {
            return imagePicker;
        }

        public boolean isSingleMode() {
            return singleMode;
        }

        public boolean isImage() {
            return image;
        }
    }
    /**
     * Process-wide singleton that holds at most one MediaPicker; notifications that arrive while
     * nothing is registered are silently dropped.
     */
    public static class CallbackCenter{

        public static CallbackCenter instance;
        private CallbackCenter(){
        }
        static {
            instance = new CallbackCenter();
        }

        public static CallbackCenter getInstance(){
            return instance;
        }

        private MediaPicker caller;

        /**
         * Private, but reachable from the enclosing MediaPicker; a second register overwrites the
         * first caller.
         */
        private void register(MediaPicker caller){
            this.caller = caller;
        }

        public void notifyFailed(){
            if(caller != null) caller.finish();
        }

        public void notifyObserver(Bitmap bmp){
            if(caller != null) caller.setResult(bmp);
        }

        public void notifyObserver(List<SelectableMedia> mediaList){
            if(caller != null) caller.setResult(mediaList);
        }

        /**
         * Compares by identity, so finishing an older picker does not clear a newer registration.
         */
        public void unregisterObserver(MediaPicker caller){
            if(caller == this.caller) this.caller = null;
        }

        public void unregisterAll(){
            this.caller = null;
        }
    }

    /**
     * Quality presets offered by convert(); each holds a label, a size value and a target bitrate
     * that other code reads.
     */
    public enum VideoQuality{
        DEFAULT("default" , -1 , -1),
        //*******************************************************16:9 video resolutions
        FULL_HD("1080p" , 1920 , 0),
        HD("720p" , 1280 , 1600000),
        MEDIUM("480p" , 848 , 1100000),
        LOW("360p" , 640 , 900000),
        VERY_LOW("240p" , 432 , 400000);

        public String name;
        public float maxSize;
        public int targetBitrate;
        VideoQuality(String name , float size , int targetBitrate){
            this.name = name;
            this.maxSize = size;
            this.targetBitrate = targetBitrate;
        }
    }
}
