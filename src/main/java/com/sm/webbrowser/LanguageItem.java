/*
 * Plain data for one language row, read by LanguageAdapter.
 */
package com.sm.webbrowser;

public class LanguageItem {
		public int iconRes =0;
		public String name ="";
		public String description ="";
		public boolean visible =false;
	}
