/*
 * Loads and owns GL texture names for the materials of a material library, keyed by material name
 * in two maps, one for diffuse maps and one for bump maps. handleMaterial parses the file and
 * calls LoadTexture, which decodes a bitmap from assets or a file path, uploads it and returns the
 * texture name or -1. useTexture binds a material's textures to units 0 and 1 and points the
 * shader samplers at them before each draw, and Dispose deletes the stored textures. Every method
 * that touches textures issues GLES20 calls, so it needs a current GL context on the calling
 * thread.
 */
package com.soltaza.GL.Models;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.soltaza.GL.Program;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

public class Materials {
    /**
     * Material name to texture name; the key is whichever name the latest newmtl line set when the
     * map line was read.
     */
    private HashMap<String, Integer> map_Kd_textures = new HashMap<String, Integer>();
    /**
     * Same keys as the diffuse map, but these textures are bound on unit 1.
     */
    private HashMap<String, Integer> map_bump_textures = new HashMap<String, Integer>();

    public void Dispose() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        for(String key: map_Kd_textures.keySet()) {
            int[] temp = new int[]{map_Kd_textures.get(key)};

            GLES20.glDeleteTextures(1, temp, 0);
        }

        map_Kd_textures.clear();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        for(String key: map_bump_textures.keySet()) {
            int[] temp = new int[]{map_bump_textures.get(key)};

            GLES20.glDeleteTextures(1, temp, 0);
        }

        map_bump_textures.clear();

        // Both units end up unbound, with unit 0 left active so later texture calls default to it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glFlush();
    }

    public void useTexture(Program program, String textureID){
        // Both units are unbound first, so a material without a map does not draw with the texture
        // left by the previous face.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        if(map_Kd_textures.containsKey(textureID)){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The sampler uniform takes the unit number, not the texture name: 0 here matches
            // GL_TEXTURE0.
            int textureLocation = program.getUniform("u_Texture");
            GLES20.glUniform1i(textureLocation, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, map_Kd_textures.get(textureID));
        }

        if(map_bump_textures.containsKey(textureID)){
            // The shader's bump_affect uniform is set to 1.0 when the material has a bump map, and
            // the normal sampler is pointed at unit 1.
            GLES20.glUniform1f(program.getUniform("bump_affect"), 1.0f);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glUniform1i(program.getUniform("u_NormalTexture"), 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, map_bump_textures.get(textureID));
        }
    }

    public void handleMaterial(Activity activity, String fileName, boolean mipMapTextures){
        try {
            // The material file is read from assets only; if it can't be opened, the exception is
            // printed and no textures are added.
            Scanner inputScanner = new Scanner(activity.getAssets().open(fileName));

            String name = "";

            while(inputScanner.hasNextLine()) {
                String line = inputScanner.nextLine();

                if(!line.isEmpty()) {
                    String temp = line.trim();
                    // Fields are split on single spaces, so a path containing a space is cut there
                    // and only parts[1] is used.
                    String[] parts = temp.split(" ");

                    switch(parts[0]) {
                        // Every following map line is stored under this name until the next
                        // newmtl; a map line before any newmtl is stored under the empty name.
                        case "newmtl":
                            //New Material
                            name = parts[1];
                        break;
                        case "map_Kd":
                            //Diffuse map
                            int KdId = LoadTexture(activity, parts[1], mipMapTextures);

                            // A texture that failed to load (-1) is not stored, so useTexture
                            // leaves that unit unbound for this material.
                            if(KdId > -1)
                                map_Kd_textures.put(name, KdId);
                            break;
                        case "map_Bump":
                            //Bump map
                            int bumpId = LoadTexture(activity, parts[1], mipMapTextures);

                            if(bumpId > -1)
                                map_bump_textures.put(name, bumpId);
                        break;
                    }
                }
            }

            inputScanner.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public void UpdateTexture(Activity activity, String materialName, String fileName, boolean mipMapTexture, int offsetX, int offsetY, int fullWidth, int fullHeight){
        // An existing diffuse texture is deleted and replaced by the cropped region of the new
        // image. Without an existing entry the whole image is loaded and the crop arguments go
        // unused.
        if(map_Kd_textures.containsKey(materialName)){
            int textureID = map_Kd_textures.get(materialName);

            map_Kd_textures.remove(materialName);

            int[] temp = new int[]{textureID};

            GLES20.glDeleteTextures(1, temp, 0);

            map_Kd_textures.put(materialName, LoadTexture(activity, fileName, mipMapTexture, offsetX, offsetY, fullWidth, fullHeight));
        } else {
            map_Kd_textures.put(materialName, LoadTexture(activity, fileName, mipMapTexture));
        }
    }

    private Bitmap getBitmap(Activity activity, String fileName) throws IOException {
        AssetManager assetManager = activity.getAssets();

        InputStream stream;

        try {
            // The name is tried as an asset first; if that fails it is opened as a file system
            // path, and a failure there propagates to the caller.
            stream = assetManager.open(fileName);
        } catch (IOException e){
            stream = new FileInputStream(fileName);
        }

        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        stream.close();

        // Each side is capped at 4096 on its own, so the aspect ratio can change: an 8192x2048
        // image becomes 4096x2048.
        int textureWidth = Math.min(bitmap.getWidth(), 4096);
        int textureHeight = Math.min(bitmap.getHeight(), 4096);

        // Passing false scales without filtering; when neither side is over 4096 the size stays
        // the same.
        return Bitmap.createScaledBitmap(bitmap, textureWidth, textureHeight, false);
    }

    private Bitmap getBitmap(Activity activity, String fileName, int offsetX, int offsetY, int fullWidth, int fullHeight) throws IOException {
        AssetManager assetManager = activity.getAssets();

        InputStream stream;

        try {
            stream = assetManager.open(fileName);
        } catch (IOException e){
            stream = new FileInputStream(fileName);
        }

        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        stream.close();

        // The crop rectangle starts at (offsetX, offsetY) and is fullWidth by fullHeight; if it
        // does not fit inside the decoded image, createBitmap throws and LoadTexture returns -1.
        bitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, fullWidth, fullHeight);

        int textureWidth = Math.min(bitmap.getWidth(), 4096);
        int textureHeight = Math.min(bitmap.getHeight(), 4096);

        return Bitmap.createScaledBitmap(bitmap, textureWidth, textureHeight, false);
    }

    /**
     * Leaves the new texture bound on whichever unit is active. Returns -1 on any exception, after
     * deleting the texture it generated.
     */
    public int LoadTexture(Activity activity, String fileName, boolean mipMapTextures){
        int[] temp = new int[1];
        try {
            // The name is generated before decoding so the catch block can delete it if decoding
            // or upload fails.
            GLES20.glGenTextures(1, temp, 0);

            int textureID = temp[0];

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
            Bitmap bitmap = getBitmap(activity, fileName);

            // texImage2D copies the pixels into GL, which is why the bitmap can be recycled right
            // after.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();

            // The LINEAR_MIPMAP_NEAREST min filter needs mipmap levels, and without them the
            // texture would be incomplete, so the other branch uses plain LINEAR. Both branches
            // repeat the texture on both axes.
            if (mipMapTextures) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            }

            return textureID;
        } catch(Exception e){
            GLES20.glDeleteTextures(1, temp, 0);
            return -1;
        }
    }

    /**
     * Works like the other LoadTexture, except the bitmap is cropped to the given rectangle before
     * the 4096 cap.
     */
    public int LoadTexture(Activity activity, String fileName, boolean mipMapTextures, int offsetX, int offsetY, int fullWidth, int fullHeight){
        int[] temp = new int[1];
        try {
            GLES20.glGenTextures(1, temp, 0);

            int textureID = temp[0];

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
            Bitmap bitmap = getBitmap(activity, fileName, offsetX, offsetY, fullWidth, fullHeight);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();

            if (mipMapTextures) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            }

            return textureID;
        } catch(Exception e){
            GLES20.glDeleteTextures(1, temp, 0);
            return -1;
        }
    }
}
