package valmeMex.valmeMex.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/// <summary>
/// photos stored by token in the "photos" folder of the app's files directory
/// </summary>
public class PhotoStorage {
	public InputStream openPhotoForToken(Context context, String token) throws FileNotFoundException {
		if (token == null) {
			throw new FileNotFoundException("no photo token");
		}
		return new FileInputStream(new File(new File(context.getFilesDir(), "photos"), token));
	}
}
