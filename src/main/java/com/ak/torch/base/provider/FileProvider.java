/*
 * A content provider whose only working operation is openFile. openFile turns the URI into a file
 * path, canonicalizes it and serves the file read-only only when it lies under the APK, external
 * APK or precache directory from PathConfig. Every other operation is a no-op returning null or
 * zero, and every failure path in openFile returns null rather than throwing.
 */
package com.ak.torch.base.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.config.PathConfig;

import java.io.File;

/**
 * Read-only provider that only serves files located in the SDK's own directories.
 */
public class FileProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        // Nothing to set up; returning true tells the system the provider loaded.
        return true;
    }

    /**
     * Query, type lookup, insert, delete and update do nothing and return null or zero, so clients
     * can only read files through openFile.
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public final String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Override
    public final int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override

    public final ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull final String mode) {

        try {
            ErrorLogger.warn("Provider open uri: " + uri);
            // Decoding and reparsing the URI turns percent-escapes into literal path characters
            // before the path is taken.
            String decoded = Uri.decode(uri.toString());
            File target = new File(Uri.parse(decoded).getPath());
            if (target.exists()) {
                // Canonicalizing resolves "..", "." and symbolic links, so the prefix test below
                // checks the file's real location and not the spelling of the request.
                String canonicalPath = target.getCanonicalPath();
                // 仅允许指定目录下的文件通过
                if (canonicalPath.indexOf(new File(PathConfig.getApkDir()).getCanonicalPath()) == 0
                        || canonicalPath.indexOf(new File(PathConfig.getExternalApkDir()).getCanonicalPath()) == 0
                        || canonicalPath.indexOf(new File(PathConfig.getPrecacheDir()).getCanonicalPath()) == 0) {
                    // The file is opened read-only whatever mode the caller asked for.
                    return ParcelFileDescriptor.open(target, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                ErrorLogger.warn("Provider bad canonical path: " + canonicalPath);
            } else {
                ErrorLogger.warn("Provider file not exists: " + target);
            }
        } catch (final Throwable e) {
            ErrorLogger.warn(e);
        }
        // Reached when the file is missing, lies outside the allowed directories, or any step
        // threw.
        return null;
    }

}
