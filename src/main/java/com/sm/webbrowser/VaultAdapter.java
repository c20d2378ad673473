/*
 * Backs a grid of files in the vault folder, showing each file's name with a thumbnail and
 * reacting to taps and long presses. A tap opens images in FullScreenViewActivity, videos and
 * audio in VideoPlayerActivity, and APKs in the installer, unless the file is still queued for
 * download. A long press stores the row in selectedPosition and opens a menu whose choices delete,
 * encrypt, decrypt or share that row. Encrypting and decrypting swap the nibbles of a file's
 * leading bytes in place and rename it between the ".dec_" and ".enc_" prefixes. Dialogs and
 * activities are started through DownloadFolderView.instance, which must be live.
 */
package com.sm.webbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;

public class VaultAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Shared with the caller; deleteFile removes entries, while encryptFile and decryptFile
	 * rewrite items in place.
	 */
	public List<FileItem> files;

	private static final String TAG = VaultAdapter.class.getName();

	public VaultAdapter(Context context, List<FileItem> files) {
		this.context = context;
		this.files = files;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		public TextView label;
		public ImageView thumbnail;
	}

	/**
	 * The row last long-pressed; the options dialog acts on this index.
	 */
	public int selectedPosition = 0;

	/**
	 * Returns the index of path counted only among files whose extension is a supported media
	 * type. With [a.jpg, b.txt, c.png] and txt unsupported, c.png gives 1. A path that is not
	 * found also gives 0, the same result as the first image.
	 */
	private int findImagePosition(String path) {
		int position = 0;
		int Cnt = 0;
		for (Cnt = 0; Cnt < files.size(); Cnt++) {
			String path_new = files.get(Cnt).getPath();
			if (isSupportedExtension(path_new)) {
				if (path_new.equalsIgnoreCase(path)) {
					return position;
				} else {
					position = position + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Shows a modal notice that back and outside touches cannot dismiss; its single button closes
	 * it.
	 */
	private void showAlert(String title, String message, String buttontxt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DownloadFolderView.instance);
		SpannableString spanString = new SpannableString(title);
		spanString.setSpan(new ForegroundColorSpan(Color.RED), 0,
				title.length(), 0);
		new SpannableStringBuilder();

		builder.setTitle(title);

		builder.setMessage(message).setCancelable(false);
		builder.setIcon(com.secretwebbrowser.webbrowser.R.drawable.icon);
		builder.setNegativeButton(buttontxt,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Swaps the high and low four bits: 0x3A becomes 0xA3, and 0xF0 becomes 0x0F because the mask
	 * drops the sign bits from the shift. Applying it twice restores the byte, so encrypting and
	 * decrypting run the same loop.
	 */
	static byte swapNibbles(byte x) {
		return (byte) (((byte) (x >> 0 & 0xf) << 4 | (byte) (x >> 4 & 0xf) << 0) & 0xff);
	}

	private void encryptFile(int position) {
		FileItem newItem = files.get(position);
		File file = new File(newItem.path);

		String fileName_new = file.getName();
		// The number of leading bytes to scramble is 100 for images and other files, 1000 for
		// video and 300 for audio. decryptFile picks the same count so the swap undoes itself.
		// This holds only while FileTypes classifies the file the same way under both prefixes.
		int bytestoread = 100;
		if (FileTypes.isImage(file)) {
			bytestoread = 100;
		} else if (FileTypes.isVideo(file)) {
			bytestoread = 1000;
		} else if (FileTypes.isAudio(file)) {
			bytestoread = 300;
		}

		String encPrefix = ".enc_";
		String decPrefix = ".dec_";
		// Only files named with the ".dec_" prefix can be encrypted; anything else, including an
		// already encrypted file, gets an alert.
		if (fileName_new.startsWith(decPrefix)) {
			// The leading bytes are scrambled in place by swapping their nibbles
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				int cnt = 0;
				// The length check stops at the end of a file shorter than the count, so a 40-byte
				// file has all 40 bytes swapped.
				for (cnt = 0; cnt < bytestoread && cnt < f.length(); cnt++) {

					f.seek(cnt);
					byte abyte = f.readByte();
					byte a = swapNibbles(abyte);
					f.seek(cnt);
					f.write(a);
				}
				f.close();
				String actualFileName = fileName_new.substring(decPrefix
						.length());

				// The target folder is the plain album under external storage or, in hidden-folder
				// mode, a dot-prefixed album suffixed with the stored folder name.
				String albumName = (!AppState.hiddenFolderMode) ? "/abcd"
						: ("/" + "." + "abcd" + "_" + context
								.getSharedPreferences("wbhLockSetting",
										android.content.Context.MODE_PRIVATE)
								.getString("wbhfoldername", null));
				// The new path is built from the album folder rather than the file's current
				// parent, so .dec_a.jpg becomes .enc_a.jpg in that folder.
				String path = Environment.getExternalStorageDirectory()
						.toString()
						+ albumName
						+ "/"
						+ encPrefix
						+ actualFileName;
				File newFile = new File(path);
				file.renameTo(newFile);
				// The item is updated in place and the grid refreshed, so the new name shows at
				// once.
				newItem.name = newFile.getName();
				newItem.path = newFile.getPath();
				notifyDataSetChanged();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			showAlert(context.getString(R.string.Alert),
					context.getString(R.string.allreadyencrypt),
					context.getString(R.string.TryAgain));
		}
	}

	private void decryptFile(int position) {
		FileItem newItem = files.get(position);
		File file = new File(newItem.path);

		String fileName_new = file.getName();

		int bytestoread = 100;
		if (FileTypes.isImage(file)) {
			bytestoread = 100;
		} else if (FileTypes.isVideo(file)) {
			bytestoread = 1000;
		} else if (FileTypes.isAudio(file)) {
			bytestoread = 300;
		}

		String encPrefix = ".enc_";
		String decPrefix = ".dec_";
		// Mirrors encryptFile: only ".enc_" files are accepted, the same swap restores their
		// bytes, and the file is renamed with the ".dec_" prefix.
		if (fileName_new.startsWith(encPrefix)) {
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				int cnt = 0;
				for (cnt = 0; cnt < bytestoread && cnt < f.length(); cnt++) {
					f.seek(cnt);
					byte abyte = f.readByte();
					byte a = swapNibbles(abyte);
					f.seek(cnt);
					f.write(a);
				}
				f.close();
				String actualFileName = fileName_new.substring(encPrefix
						.length());

				String albumName = (!AppState.hiddenFolderMode) ? "/abcd"
						: ("/" + "." + "abcd" + "_" + context
								.getSharedPreferences("wbhLockSetting",
										android.content.Context.MODE_PRIVATE)
								.getString("wbhfoldername", null));
				String path = Environment.getExternalStorageDirectory()
						.toString()
						+ albumName
						+ "/"
						+ decPrefix
						+ actualFileName;
				File newFile = new File(path);
				file.renameTo(newFile);
				newItem.name = newFile.getName();
				newItem.path = newFile.getPath();
				notifyDataSetChanged();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			showAlert(context.getString(R.string.Alert),
					context.getString(R.string.allreadydecrypt),
					context.getString(R.string.TryAgain));
		}
	}

	private void shareFile(int position) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		FileItem newItem = files.get(position);
		share.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(newItem.path)));
		DownloadFolderView.instance.startActivity(Intent.createChooser(share,
				context.getText(R.string.menu_share)));
	}

	public void deleteFile(int position) {
		try {
			System.out.println("Vault_adapter.deleteFile() position "
					+ position);
			FileItem newItem = files.get(position);

			System.out
					.println("Vault_adapter.deleteFile() currentFile " + newItem.getPath());
			File F_new = new File(newItem.getPath());
			System.out.println("Vault_adapter.deleteFile() F_new " + F_new);
			// The list entry is removed only after the file is gone from disk, so a failed delete
			// leaves the grid unchanged.
			if (!F_new.delete())
				return;
			System.out.println("Vault_adapter.deleteFile() F_new deleted");
			files.remove(position);
			System.out.println("Vault_adapter.deleteFile() F_new removed");
			notifyDataSetChanged();
			System.out.println("Vault_adapter.deleteFile() F_new refresh");
		} catch (Exception e) {
			System.out.println("Vault_adapter.deleteFile() Exception " + e);
		}
	}

	public void showOptionsDialog(String title, String text) {
		// The order of these labels fixes the indexes handled in the switch below, so change both
		// together.
		final CharSequence[] items = {
				context.getString(R.string.menu_delete),
				context.getString(R.string.encrypt),
				context.getString(R.string.decrypt),
				context.getString(R.string.menu_share) };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DownloadFolderView.instance);
		builder.setTitle(DownloadFolderView.instance
				.getString(R.string.app_name));
		builder.setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						switch (item) {
						case 0:
							deleteFile(selectedPosition);
							break;
						case 1:
							encryptFile(selectedPosition);
							break;
						case 2:
							decryptFile(selectedPosition);
							break;
						case 3:
							shareFile(selectedPosition);
							break;
						}
					}
				});
		builder.show();
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files == null ? null : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					com.secretwebbrowser.webbrowser.R.layout.gridview_item_new,
					null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView
					.findViewById(com.secretwebbrowser.webbrowser.R.id.text);
			holder.thumbnail = (ImageView) convertView
					.findViewById(com.secretwebbrowser.webbrowser.R.id.image);
			convertView.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		final FileItem newItem = files.get(position);
		holder.label.setText(newItem.getName());

		// A recycled thumbnail may still carry a loader for its previous file; cancelling that
		// loader keeps its bitmap from landing on this row.
		if (holder.thumbnail.getTag() != null) {
			((BitmapLoaderTask) holder.thumbnail.getTag()).cancel(true);
		}
		// Images load on a background task that is kept in the tag; videos and other files get a
		// thumbnail from FileTypes on this thread.
		if (FileTypes.isImage(new File(newItem.getPath()))) {

			BitmapLoaderTask bitmapLoaderTask = new BitmapLoaderTask(
					holder.thumbnail);
			bitmapLoaderTask.execute(new File(newItem.getPath().toString()));
			holder.thumbnail.setTag(bitmapLoaderTask);
		} else if (FileTypes.isVideo(new File(newItem.getPath()))) {

			Drawable mediaDrawable = FileTypes.getThumbnail(context, new File(
					newItem.getPath()));
			holder.thumbnail.setImageDrawable(mediaDrawable);
		} else {

			if (newItem.getName().endsWith(".apk")) {

				String apkPath = newItem.getPath();
				PackageInfo packageInfo = context
						.getPackageManager()
						.getPackageArchiveInfo(apkPath,
								PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						// Pointing the source paths at the archive lets loadIcon read the icon
						// from an APK that is not installed.
						appInfo.sourceDir = apkPath;
						appInfo.publicSourceDir = apkPath;
					}
					PackageManager pm = context.getPackageManager();
					holder.thumbnail
							.setImageDrawable(appInfo.loadIcon(pm));
				}
			} else {
				Drawable mediaDrawable = FileTypes.getThumbnail(context,
						new File(newItem.getPath()));
				holder.thumbnail.setImageDrawable(mediaDrawable);
			}
		}

		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(newItem.getPath());
				System.out.println("Testing_Log" + file + ",@test"
						+ file.getParent());
				String fileName = file.getName();
				// A file whose queued value is "true" is still downloading, so a toast is shown
				// instead of opening it.
				String isqueued = DownloadFolderView.getQueuedValue(context,
						fileName);
				if (isqueued.equalsIgnoreCase("true")) {
					Toast.makeText(context,
							context.getString(R.string.downloadfolderprogress),
							Toast.LENGTH_LONG).show();
				} else {

					if (FileTypes.isImage(file)) {
						Intent i = new Intent(context,
								FullScreenViewActivity.class);
						String path = files.get(position).getPath();
						// The viewer gets the index among media files in the list, not the grid
						// position, along with the parent folder.
						i.putExtra("position", findImagePosition(path));
						i.putExtra("Album", file.getParent());
						DownloadFolderView.instance.startActivity(i);

					} else if (FileTypes.isVideo(file)
							|| FileTypes.isAudio(file)) {
						// The file is handed over through this static field; the intent carries no
						// data.
						AppConstants.videoFile = file;
						Intent intent = new Intent(context,
								VideoPlayerActivity.class);
						DownloadFolderView.instance.startActivity(intent);

					} else {
						if (file.getName().endsWith(".apk")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							DownloadFolderView.instance.startActivity(intent);
						}
					}
				}
			}
		});

		holder.thumbnail
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						selectedPosition = position;
						showOptionsDialog("", "");
						return true;
					}
				});
		return convertView;
	}

	private boolean isSupportedExtension(String url) {
		// Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
		// string becomes the extension. The extension is lower-cased in the default locale before
		// the lookup.
		String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
		if (AppConstants.mediaExtensions.contains(ext.toLowerCase(Locale
				.getDefault()))) {
			return true;
		} else {
			return false;
		}
	}
}
