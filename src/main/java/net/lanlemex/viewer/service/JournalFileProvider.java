/*
 * Serves files under the journals root by joining the URI path to it, and always opens them read
 * only, whatever mode is asked. getUri builds that path from the journal id and the file's name.
 * The other provider operations return null or 0, and every file is typed as PDF.
 */
package net.lanlemex.viewer.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the unpacked issues to the device's viewer, read only, as
 * content://net.lanlemex.viewer.znaniesila.journals/{journal id}/{file}.
 */
public class JournalFileProvider extends ContentProvider {

    private static final String AUTHORITY = "net.lanlemex.viewer.znaniesila.journals";

    /**
     * Only the file's own name is used, so the file must sit directly in the issue's folder, where
     * open looks for it.
     */
    public static Uri getUri(long journalId, File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(String.valueOf(journalId)).appendPath(file.getName()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A URI path of "/{id}/{file}" joined to the root gives files/journals/{id}/{file}.
        File file = new File(JournalDownloader.getRoot(getContext()), uri.getPath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
