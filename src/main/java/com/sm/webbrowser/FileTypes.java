/*
 * Classifies a download-folder file by its lower-cased extension. Images are checked against
 * AppConstants.mediaExtensions, and videos and audio against the lists here. getExtension is the
 * step every check shares. getThumbnail tests image before video, and every other file gets the
 * generic drawable.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.secretwebbrowser.webbrowser.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sorts the files of the download folder into pictures, videos, audio and others by their
 * extension (case-insensitive) and gives the matching category drawable. Scrambled files keep
 * the original name behind a ".enc_" or ".dec_" prefix, so the prefix is dropped first.
 */
public class FileTypes {

	private static final List<String> videoExtensions = Arrays.asList("mp4", "3gp",
			"3gpp", "m4v", "mkv", "webm", "avi", "mov", "flv", "wmv", "mpg", "mpeg", "ts");

	private static final List<String> audioExtensions = Arrays.asList("mp3", "wav",
			"ogg", "oga", "opus", "m4a", "aac", "amr", "flac", "mid", "midi", "wma");

	static String getExtension(File file) {
		String name = file.getName();
		if (name.startsWith(".enc_") || name.startsWith(".dec_")) {
			// 5 is the length of both prefixes, so ".enc_photo.JPG" becomes "photo.JPG".
			name = name.substring(5);
		}
		// With no dot, lastIndexOf gives -1 and the whole name is used, so "README" gives
		// "readme". Locale.US keeps the lower-casing stable in locales such as Turkish.
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	// The same image set as the full-screen viewer's, so both count the pictures alike
	public static boolean isImage(File file) {
		return AppConstants.mediaExtensions.contains(getExtension(file));
	}

	public static boolean isVideo(File file) {
		return videoExtensions.contains(getExtension(file));
	}

	public static boolean isAudio(File file) {
		return audioExtensions.contains(getExtension(file));
	}

	public static Drawable getThumbnail(Context context, File file) {
		// Audio files fall through to this generic drawable as well, since only images and videos
		// get their own.
		int resId = R.drawable.others;
		if (isImage(file)) {
			resId = R.drawable.pics;
		} else if (isVideo(file)) {
			resId = R.drawable.videoicon;
		}
		return context.getDrawable(resId);
	}
}
