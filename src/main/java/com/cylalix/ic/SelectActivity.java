/*
 * Picks one image through the system picker and answers its caller with a file path, or with
 * RESULT_CANCELED when the pick was cancelled or no path was found.
 */
package com.cylalix.ic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lets the user pick a picture and returns its file path in the extra "photo_path".
 */
public class SelectActivity extends Activity {

	private static final int PICK_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(pick, PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a missing intent and a missing URI all lead to RESULT_CANCELED, and
		// the activity finishes either way.
		String path = resultCode == RESULT_OK && data != null && data.getData() != null
				? getPath(data.getData()) : null;
		if (path == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putExtra("photo_path", path);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	private String getPath(Uri uri) {
		// A file: URI already carries the path; any other URI is asked for the DATA column, and a
		// null cursor or an empty result gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closed in finally, so the cursor is released even when reading it throws.
			cursor.close();
		}
	}
}
