/*
 * Writes a Bitmap to a file directly under the external storage root and can open such a file in a
 * viewer. saveBitmap builds the path with getImageFilePath, encodes the bitmap into memory, then
 * writes those bytes to the file, reporting any failure as false rather than throwing. openImage
 * takes the same path and hands it to ACTION_VIEW as a file URI.
 */
package eu.calrirex.ourhills.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public abstract class ScreenshotUtil {
	public static String getImageFilePath(String fileName, Context context) {
		String screenShotDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separatorChar + fileName;

		return screenShotDirectory;
	}

	public static boolean saveBitmap(Bitmap bitmap, String fileName,
			Context context) {
		// Defaults to PNG; PNG is lossless, so the quality of 100 has no effect on it.
		return saveBitmap(bitmap, fileName, context, 100,
				Bitmap.CompressFormat.PNG);
	}

	public static boolean saveBitmap(Bitmap bitmap, String fileName,
			Context context, int quality, Bitmap.CompressFormat format) {
		try {
			String screenShotDirectory = getImageFilePath(fileName,
					context);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			File f = new File(screenShotDirectory);
			// Creates the file if it is absent; an existing file is overwritten when the stream
			// below opens it.
			f.createNewFile();

			// encode the bitmap in the requested format
			bitmap.compress(format, quality, bytes);

			// write the encoded data to the file
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
			}

		} catch (Exception e) {
			// Any exception, whether from file creation, encoding or writing, ends in false after
			// its stack trace is printed.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static void openImage(final String filePath,
			Activity ctx) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filePath), "image/*");
		ctx.startActivity(intent);
	}
}
