/*
 * Shows full 360-degree photos from the device's image library on a sphere mesh and cycles through
 * them when triggered. Create loads the sphere, scans MediaStore for images whose XMP metadata
 * carries the GPano panorama flag, and textures the sphere with the first match. Each Update turns
 * the viewer's head pose into a state code: 2 when looking steeply up or down or when no photo was
 * found, otherwise 0. OnTrigger advances currentPhotoIndex and swaps the texture on the UI thread.
 * The photos list filled by Create is read by Update, OnTrigger and the texture setup, so Create
 * must run before them.
 */
package com.soltaza.States;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.provider.MediaStore;
import android.util.Log;
import android.view.animation.AlphaAnimation;

import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.zalrolio.PhotoInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.xmp.XmpDirectory;
import com.soltaza.GL.Camera;
import com.soltaza.GL.Models.WaveFrontObject;
import com.soltaza.GL.Program;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotosphereState implements BaseState {
    private WaveFrontObject photosphere;
    private Program shaderProgram;
    /**
     * State code read through GetState: 0 while viewing, 2 when looking up or when there are no
     * photos.
     */
    private int state = 0;
    private int currentPhotoIndex = 0;
    private ArrayList<PhotoInfo> photos;
    /**
     * Set to true only when no panorama was found; nothing in this class clears it.
     */
    private boolean changeState = false;
    private AlphaAnimation fadeOutAnimation = new AlphaAnimation(0, 1);
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(1, 0);

    @Override
    public void Create(Activity activity, Program shaderProgram) {
        photosphere = new WaveFrontObject();
        this.shaderProgram = shaderProgram;
        photosphere.Load(activity, "photosphere.obj", false);
        photos = getAllShownImagesPath(activity);

        fadeOutAnimation.setDuration(1000); // in milliseconds
        fadeInAnimation.setDuration(1000);

        // With an empty list the sphere keeps whatever texture Load gave it, and Update requests
        // the state change.
        if(photos.size() > 0) // only if a photosphere was found
            photosphere.SetMaterialTexture(activity, "Photosphere", photos.get(currentPhotoIndex).location, false, photos.get(currentPhotoIndex).xOffset, photos.get(currentPhotoIndex).yOffset, photos.get(currentPhotoIndex).maxWidth, photos.get(currentPhotoIndex).maxHeight);
    }

    @Override
    public void Update(Camera camera) {
        // An empty list always reports state 2, whatever the head pose.
        if(photos.size() < 1) {
            state = 2;
            changeState = true;
        }
        else 
            if(isLookingUp(camera.GetHeadViewMatrix())) 
                state = 2;
            else
                state = 0;
    }

    @Override
    public void Draw(Camera camera) {
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        photosphere.Draw(shaderProgram, camera);
    }

    @Override
    public void Destroy() {
        photosphere.Dispose();
    }

    @Override
    public int GetState() {
        return state;
    }

    @Override
    public void SetState(int state) {}

    public boolean isLookingUp(float[] headView) {
        // A downward unit vector is rotated by the head view, and the pitch of the result decides
        // the answer. With an identity head view the vector stays (0,-1,0), atan2(-1, -0.0) is
        // about -1.57, and 1.57 is below 2.3, so it returns false.
        float[] initVec = {0,-1,0,1};

        float[] objPositionVec = new float[4];
        float pitch = 0.0f;

        //update pitch
        Matrix.multiplyMV(objPositionVec, 0, headView, 0, initVec, 0);
        pitch = (float)Math.atan2(objPositionVec[1], -objPositionVec[2]);

        return Math.abs(pitch) > 2.3f;
    }

    /**
     * Reads the file path of every image in external storage and keeps the ones whose XMP marks
     * them for a panorama viewer. Offsets are always 0, the cropped size goes into width and
     * height, and the full panorama size goes into maxWidth and maxHeight.
     */
    public ArrayList<PhotoInfo> getAllShownImagesPath(Activity activity) {
        ArrayList<PhotoInfo> listOfAllImages = new ArrayList<PhotoInfo>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);

            try
            {
                // An image with no XMP directory, no UsePanoramaViewer entry or a non-numeric size
                // throws inside this block, and the empty catch skips it, so unreadable files
                // never stop the scan.
                File jpegFile = new File(absolutePathOfImage);

                Metadata metadata = ImageMetadataReader.readMetadata(jpegFile);
                XmpDirectory xmpDir = metadata.getDirectory(XmpDirectory.class);
                XMPMeta xmp = xmpDir.getXMPMeta();

                // collect the GPano properties of the image
                HashMap<String, String> results = new HashMap<String, String>();
                XMPIterator iterator = xmp.iterator();
                while (iterator.hasNext()) {
                    XMPPropertyInfo propertyInfo = (XMPPropertyInfo)iterator.next();

                    if(propertyInfo != null && propertyInfo.getPath() != null) {
                        // Only the five GPano keys used below are stored, keyed by their full XMP
                        // path.
                        if (propertyInfo.getPath().endsWith("GPano:UsePanoramaViewer")
                                || propertyInfo.getPath().endsWith("GPano:FullPanoWidthPixels")
                                || propertyInfo.getPath().endsWith("GPano:FullPanoHeightPixels")
                                || propertyInfo.getPath().endsWith("GPano:CroppedAreaImageWidthPixels")
                                || propertyInfo.getPath().endsWith("GPano:CroppedAreaImageHeightPixels")
                                ) {
                            Log.i("moon",":"+propertyInfo.getPath() + " " + propertyInfo.getValue().toString());
                            results.put(propertyInfo.getPath(), propertyInfo.getValue().toString());
                        }
                    }
                }
                // The lookup uses the bare key, so a path with any prefix before it is not found
                // here and that image is dropped through the exception.
                if(results.get("GPano:UsePanoramaViewer").equals("True")) {
                    PhotoInfo temp = new PhotoInfo();
                    temp.location = absolutePathOfImage;
                    temp.xOffset =  0;
                    temp.yOffset = 0;
                    temp.width = Integer.valueOf(results.get("GPano:CroppedAreaImageWidthPixels"));
                    temp.height = Integer.valueOf(results.get("GPano:CroppedAreaImageHeightPixels"));
                    temp.maxWidth = Integer.valueOf(results.get("GPano:FullPanoWidthPixels"));
                    temp.maxHeight = Integer.valueOf(results.get("GPano:FullPanoHeightPixels"));
                    listOfAllImages.add(temp);
                }
            }
            catch (Exception e) {}
        }
        cursor.close();
        return listOfAllImages;
    }

    @Override
    public void OnTrigger(final Activity activity) {
        if(photos.size() > 0) {
            // The index wraps: with 3 photos, an index of 2 becomes 3 and is reset to 0.
            currentPhotoIndex += 1;
            if (currentPhotoIndex >= photos.size()) {
                currentPhotoIndex = 0;
            }
            // The runnable reads currentPhotoIndex when it runs, not when it is posted, so two
            // quick triggers can both load the latest photo.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photosphere.SetMaterialTexture(activity, "Photosphere", photos.get(currentPhotoIndex).location, false, photos.get(currentPhotoIndex).xOffset, photos.get(currentPhotoIndex).yOffset, photos.get(currentPhotoIndex).maxWidth, photos.get(currentPhotoIndex).maxHeight);
                }
            });
        }
    }

    @Override
    public boolean changeState() {
        // Tells the caller to leave this scene; it is true only after an Update that found no
        // photos.
        return changeState;
    }
}
