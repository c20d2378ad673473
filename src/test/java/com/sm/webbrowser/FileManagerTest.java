/*
 * Robolectric tests cover the file manager: the FileManagerDirectory category grid, the
 * DownloadFolderView file grid for DownloadFolderView.selectedCategory, and the image viewer and
 * video player it opens. Files are written into abcd, or into the hidden .abcd_ folder, under
 * external storage. bytes makes predictable content and swapped builds the expected encrypted
 * form: the first n bytes have their nibbles exchanged and the rest are unchanged, while the name
 * moves between the .dec_ and .enc_ prefixes. AsyncTasks run inline, so file work has finished
 * once an activity's setup returns.
 */
package com.sm.webbrowser;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.tabs.MediaFileLister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file manager's categories, the file grid, its options, the viewer and the player. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * The plain download folder, created before each test so writes into it succeed.
     */
    File dir;

    @Before
    public void setUp() {
        // Static flags persist between tests, so each starts in the normal, non-hidden state.
        AppState.hiddenFolderMode = false;
        AppState.isRedMode = false;
        BrowserActivity.cookieUrls.clear();
        // AsyncTask background work now runs on the calling thread, so encryption and listing
        // finish before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), "abcd");
        dir.mkdirs();
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Each byte is i*7+0x1f truncated to a byte, for example 0x1f then 0x26 then 0x2d.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 0x1f);
        return b;
    }

    static byte[] swapped(byte[] b, int n) {
        byte[] s = b.clone();
        // Exchanges high and low nibbles of the first n bytes, for example 0x1f becomes 0xf1; the
        // mask after the shift removes sign-extended bits, and n must not exceed the array length.
        for (int i = 0; i < n; i++) s[i] = (byte) ((b[i] & 0xf) << 4 | (b[i] >> 4 & 0xf));
        return s;
    }

    static File write(File d, String name, byte[] b) throws Exception {
        File f = new File(d, name);
        Files.write(f.toPath(), b);
        return f;
    }

    static byte[] read(File d, String name) throws Exception {
        return Files.readAllBytes(new File(d, name).toPath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DownloadFolderView openList(int category) {
        // The category is read from a static field, so it must be set before the activity is
        // built; the tests show 0 lists images, 1 videos and 2 audio.
        DownloadFolderView.selectedCategory = category;
        DownloadFolderView a = Robolectric.buildActivity(DownloadFolderView.class).setup().get();
        idle();
        return a;
    }

    /** The thumbnail of the grid cell labelled name. */
    static View cell(DownloadFolderView a, String name) {
        // Only child views the grid has laid out are searched; the thumbnail is returned because
        // clicks and long clicks are attached there.
        GridView grid = a.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup c = (ViewGroup) grid.getChildAt(i);
            if (name.equals(((TextView) c.findViewById(R.id.text)).getText().toString())) {
                return c.findViewById(R.id.image);
            }
        }
        // Also serves as an assertion that a file is listed.
        throw new AssertionError("no cell " + name);
    }

    static void option(DownloadFolderView a, String name, int item) {
        // In the option list the tests use 0 delete, 1 encrypt, 2 decrypt and 3 share.
        cell(a, name).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void categoriesOpenTheirList() {
        FileManagerDirectory fm = Robolectric.buildActivity(FileManagerDirectory.class).setup().get();
        GridView grid = fm.findViewById(R.id.gridView1);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping category 1 sets the static category and starts DownloadFolderView.
        grid.performItemClick(null, 1, 1);
        assertEquals(DownloadFolderView.class.getName(),
                shadowOf(fm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DownloadFolderView.selectedCategory);
    }

    @Test
    public void listShowsCategoryAndDeletesAll() throws Exception {
        write(dir, "a.jpg", bytes(50));
        write(dir, "b.PNG", bytes(50));
        write(dir, "v.mp4", bytes(50));
        DownloadFolderView a = openList(0);
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView1)).getAdapter().getCount());
        // Asserts b.PNG is listed, so extensions match regardless of case.
        cell(a, "b.PNG");
        a.findViewById(R.id.deleteall).performClick();
        // Delete-all removes only files of the listed category, so v.mp4 stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, "a.jpg").exists() || new File(dir, "b.PNG").exists());
        assertTrue(new File(dir, "v.mp4").exists());
    }

    @Test
    public void emptyFolderOrCategorySaysSo() throws Exception {
        DownloadFolderView a = openList(0);
        // With nothing in the folder, a dialog says so, and its negative button finishes the
        // activity.
        assertEquals(a.getString(R.string.nodownlodedfile),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        write(dir, "v.mp4", bytes(50));
        a = openList(0);
        // A folder that holds files but none of this category shows textView1 instead of the
        // dialog.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void optionsDeleteEncryptDecryptShare() throws Exception {
        byte[] pic = bytes(150);
        write(dir, ".dec_a.jpg", pic);
        write(dir, "b.jpg", pic);
        DownloadFolderView a = openList(0);
        option(a, ".dec_a.jpg", 1);
        // Encrypting the 150-byte image swaps the first 100 bytes and renames .dec_a.jpg to
        // .enc_a.jpg.
        assertArrayEquals(swapped(pic, 100), read(dir, ".enc_a.jpg"));

        option(a, "b.jpg", 3);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        option(a, "b.jpg", 0);
        assertFalse(new File(dir, "b.jpg").exists());

        // Reopened so the grid lists the renamed file.
        a = openList(0);
        option(a, ".enc_a.jpg", 2);
        assertArrayEquals(pic, read(dir, ".dec_a.jpg"));
    }

    @Test
    public void encryptionRulesAndRefusals() throws Exception {
        byte[] data = bytes(1200);
        write(dir, ".dec_v.mp4", data);
        option(openList(1), ".dec_v.mp4", 1);
        // Videos swap the first 1000 bytes and audio the first 300, out of 1200.
        assertArrayEquals(swapped(data, 1000), read(dir, ".enc_v.mp4"));
        write(dir, ".dec_s.mp3", data);
        option(openList(2), ".dec_s.mp3", 1);
        assertArrayEquals(swapped(data, 300), read(dir, ".enc_s.mp3"));
        write(dir, ".dec_short.mp3", bytes(10)); // shorter than the bytes it scrambles
        option(openList(2), ".dec_short.mp3", 1);
        // A 10-byte file has all 10 bytes swapped.
        assertArrayEquals(swapped(bytes(10), 10), read(dir, ".enc_short.mp3"));

        DownloadFolderView a = openList(2);
        option(a, ".enc_s.mp3", 1);
        // An .enc_ file refuses encryption with allreadyencrypt.
        assertEquals(a.getString(R.string.allreadyencrypt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        write(dir, "p.jpg", data);
        a = openList(0);
        option(a, "p.jpg", 2);
        // A file without a .dec_ or .enc_ prefix refuses decryption with allreadydecrypt and stays
        // unchanged.
        assertEquals(a.getString(R.string.allreadydecrypt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertArrayEquals(data, read(dir, "p.jpg"));
    }

    @Test
    public void hiddenFolderDecryptsOnOpenAndEncryptsOnBack() throws Exception {
        // Folder name x makes the hidden folder .abcd_x.
        RuntimeEnvironment.getApplication().getSharedPreferences("wbhLockSetting", 0).edit()
                .putString("wbhfoldername", "x").commit();
        File hidden = new File(Environment.getExternalStorageDirectory(), ".abcd_x");
        hidden.mkdirs();
        byte[] data = bytes(400);
        for (String n : new String[] {"s", "t", "u"}) {
            write(hidden, ".enc_" + n + ".mp3", swapped(data, 300));
            write(hidden, n + ".pdf", data);
        }
        write(hidden, "photo.mp3", data);
        write(hidden, ".enc_short.mp3", swapped(bytes(10), 10));
        AppState.hiddenFolderMode = true;
        // Opening the audio list in hidden mode decrypts every .enc_ mp3 to its .dec_ name.
        DownloadFolderView a = openList(2);
        for (String n : new String[] {"s", "t", "u"}) {
            assertArrayEquals(data, read(hidden, ".dec_" + n + ".mp3"));
        }
        option(a, ".dec_s.mp3", 1); // one file encrypted, then decrypted, from the grid before going back
        option(a, ".enc_s.mp3", 2);
        a.onBackPressed();
        // Going back leaves every mp3 in .enc_ form, the unprefixed photo.mp3 included, while pdfs
        // stay untouched.
        for (String n : new String[] {"s", "t", "u", "photo"}) {
            assertArrayEquals(swapped(data, 300), read(hidden, ".enc_" + n + ".mp3"));
        }
        assertFalse(new File(hidden, ".dec_s.mp3").exists());
        assertArrayEquals(data, read(hidden, "s.pdf"));
        assertArrayEquals(swapped(bytes(10), 10), read(hidden, ".enc_short.mp3"));

        // No category is set, so the static value 2 from openList(2) still applies.
        ActivityController<DownloadFolderView> home = Robolectric.buildActivity(DownloadFolderView.class).setup();
        idle();
        // The 10-byte file is decrypted on open like the others.
        assertArrayEquals(bytes(10), read(hidden, ".dec_short.mp3"));
        cell(home.get(), ".dec_t.mp3").performClick(); // the player reads the file as it is
        home.pause();
        // After a file was opened in the player, pausing leaves the decrypted files as they are.
        assertArrayEquals(data, read(hidden, ".dec_t.mp3"));
        home = Robolectric.buildActivity(DownloadFolderView.class).setup();
        idle();
        // A plain pause with nothing opened encrypts the hidden mp3s again.
        home.pause(); // left by home, not back
        for (String n : new String[] {"s", "t", "u", "photo"}) {
            assertArrayEquals(swapped(data, 300), read(hidden, ".enc_" + n + ".mp3"));
        }
    }

    @Test
    public void tapsOpenViewerAndPlayer() throws Exception {
        for (String n : new String[] {"a.jpg", "b.jpg", "c.jpg", "v.mp4"}) {
            write(dir, n, bytes(50));
        }
        DownloadFolderView a = openList(0);
        cell(a, "b.jpg").performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        FullScreenViewActivity v = Robolectric.buildActivity(FullScreenViewActivity.class, viewer).setup().get();
        ViewPager pager = v.findViewById(R.id.pager);
        // The viewer pages through the three images only, not the video.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(new File(dir, "b.jpg").getPath(),
                new MediaFileLister(v).listMediaFiles().get(pager.getCurrentItem()));
        v.onBackPressed();
        assertEquals(DownloadFolderView.class.getName(),
                shadowOf(v).getNextStartedActivity().getComponent().getClassName());

        a = openList(1);
        cell(a, "v.mp4").performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        // The tapped video is handed to the player through the static AppConstants.videoFile.
        assertEquals(new File(dir, "v.mp4"), AppConstants.videoFile);
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        VideoView video = p.findViewById(R.id.video_player_view);
        // The player plays that path at once on setup.
        assertEquals(AppConstants.videoFile.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Back from the viewer or the player starts DownloadFolderView.
        p.onBackPressed();
        assertEquals(DownloadFolderView.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingHiddenFileManagerSwitchesToNormalBrowser() {
        AppState.hiddenFolderMode = true;
        String url = "https://example.com/";
        BrowserActivity.cookieUrls.add(url);
        // The URL is listed in cookieUrls, so it is among the cookies moved aside on leaving.
        CookieManager.getInstance().setCookie(url, "k=v");
        ActivityController<FileManagerDirectory> c = Robolectric.buildActivity(FileManagerDirectory.class).setup();
        // Pausing in hidden mode with no category chosen starts MainActivityGreen and finishes.
        c.pause();
        assertEquals(MainActivityGreen.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // The cookie's URL is saved in setGreenModeCookie and the cookie is removed from the jar.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("setGreenModeCookie", 0).contains(url));
        assertNull(CookieManager.getInstance().getCookie(url));

        c = Robolectric.buildActivity(FileManagerDirectory.class).setup();
        ((GridView) c.get().findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        c.pause();
        AppState.hiddenFolderMode = false;
        // Outside hidden mode a pause finishes nothing.
        ActivityController<FileManagerDirectory> n = Robolectric.buildActivity(FileManagerDirectory.class).setup();
        n.pause();
        assertFalse(c.get().isFinishing() || n.get().isFinishing());
    }
}
