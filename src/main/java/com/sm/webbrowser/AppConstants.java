/*
 * Shared constants plus two mutable statics: preference keys for the password and the values
 * stored beside it, the picture extensions, and the video file passed to the player through a
 * static field.
 */
package com.sm.webbrowser;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Keys of the values kept in the default preferences, the picture extensions the full-screen
 * viewer pages through, and the file handed to VideoPlayerActivity.
 */
public class AppConstants {

	/** The password; typed into the address bar it opens the hidden browser. */
	public static final String PASSWORD_KEY = "HiddenPassword";
	/**
	 * Keys of the email and of the security question and answer, kept in the same preferences as
	 * the password.
	 */
	public static final String EMAIL_KEY = "Email";
	public static final String SECURITY_QUESTION_KEY = "SecurityQuestion";
	public static final String SECURITY_ANSWER_KEY = "SecurityAnswer";

	/** Picture extensions, lower case, without the dot. */
	public static List<String> mediaExtensions = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/** The file VideoPlayerActivity plays; set just before it is started. */
	public static File videoFile;
}
