package com.zalrolio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Stand-in for the device's media store (MediaStore's images provider, which Robolectric does not
 * have), registered for the media authority by the start and the tests. It answers the images
 * query with the image files really present in the device's pictures folder, by name.
 */
public class MediaStoreStandIn extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = pictures.listFiles();

        if (files != null)
        {
            Arrays.sort(files);
            for (File file : files)
            {
                String type = URLConnection.guessContentTypeFromName(file.getName());

                if (file.isFile() && type != null && type.startsWith("image/"))
                {
                    cursor.newRow()
                            .add(MediaStore.MediaColumns.DATA, file.getAbsolutePath())
                            .add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, pictures.getName());
                }
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
