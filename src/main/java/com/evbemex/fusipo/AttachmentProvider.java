/*
 * Read-only content provider that maps a URI's last path segment to a file in the app's cache
 * directory and opens that file for reading. It reports every URI as plain text. Query and insert
 * return null, and delete and update return 0, so the provider can only hand out file contents.
 */
package com.evbemex.fusipo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the e-mail attachments that Utils.getSendEmailIntent offers as
 * content://com.example.fusipo.provider/&lt;file&gt;: the named file of the cache folder, read-only.
 */
public class AttachmentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the last path segment names the file, so earlier segments of the URI play no part.
		// If the file is missing, ParcelFileDescriptor.open throws FileNotFoundException, which
		// reaches the caller.
		File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		// The mode argument is never consulted, so a request to write still gets a read-only
		// descriptor.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// The type is fixed and does not depend on the URI or on the file's contents.
		return "text/plain";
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
