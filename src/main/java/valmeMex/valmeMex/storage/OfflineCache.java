package valmeMex.valmeMex.storage;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/// <summary>
/// data cached for urls: one file per url in the "offline" folder of the app's cache directory
/// </summary>
public class OfflineCache {
	private File folder;

	public OfflineCache(Context context) {
		folder = new File(context.getCacheDir(), "offline");
	}

	private File fileForUrl(String url) {
		return new File(folder, Uri.encode(url));
	}

	public boolean containsCachedDataForUrl(String url) {
		return fileForUrl(url).isFile();
	}

	/// <summary>
	/// the cached file of the url with its mime type, or null when there is no file
	/// </summary>
	public CachedFileMetadata getCachedDataForUrl(String url) {
		File file = fileForUrl(url);
		if (!file.isFile()) {
			return null;
		}
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		return new CachedFileMetadata(file.getPath(), mimeType);
	}

	public static class CachedFileMetadata {
		private String filePath;
		private String mimeType;

		public CachedFileMetadata(String filePath, String mimeType) {
			this.filePath = filePath;
			this.mimeType = mimeType;
		}

		public String getFilePath() {
			return filePath;
		}

		public String getMimeType() {
			return mimeType;
		}
	}
}
