/*
 * Opens the system content picker on first creation. When the picker returns, the chosen content
 * is streamed into a new timestamped file in FilePathUtils' folder, then the activity finishes.
 * Every path finishes the activity, and the result is RESULT_OK only when the copy completes.
 */
package com.bridarix.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bridarix.utils.DateUtil;
import com.bridarix.utils.FilePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The user picks a picture in the system's picker. It is copied into the app's folder and its
 * path comes back with RESULT_OK as the first entry of the ArrayList&lt;String&gt; extra "path".
 */
public class ImageChooserActivity extends BaseActivity {

	private static final int CODE_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the earlier picker is still pending, so starting another one would
		// open it twice.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, CODE_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set first, so a back press, a foreign request code or a failed copy all report
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		if (requestCode == CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The name ends in .jpg whatever type the picked content has.
			File file = new File(FilePathUtils.getInstance(this).getDefaultFilePath(), "pick_" + DateUtil.curTime2Str() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				ArrayList<String> path = new ArrayList<String>();
				path.add(file.getAbsolutePath());
				// Reached only after both streams are closed, so the path points at a complete
				// copy.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("path", path));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
