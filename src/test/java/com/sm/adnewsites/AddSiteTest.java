/*
 * Tests the add-site screen and the site lists against a local HTTP server. serve starts it once
 * on a free port and records every requested path. reset points the AdConstants URLs at it and
 * marks the default sites as just checked. Each test then builds the browser and the add screen
 * through Robolectric and checks the home grid in BrowserActivity.siteIcons, the AddedSiteDatabase
 * rows and the dialog shown. AppState flags, TopRatedFragment.shouldCheckServer and siteIcons are
 * static and shared by all tests, so reset must run before each one.
 */
package com.sm.adnewsites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.ads.AdConstants;
import com.sm.webbrowser.AddedSite;
import com.sm.webbrowser.AddedSiteDatabase;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.Bookmark;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.MainActivityRed;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-site screen (Recommended and Manual tabs) and the sites from the content server. */
@RunWith(RobolectricTestRunner.class)
public class AddSiteTest {

    /**
     * Lives for the whole class: started in serve, stopped in stop.
     */
    private static HttpServer server;
    /**
     * Synchronized because the server's handler threads add to it while test code reads and clears
     * it.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Serves stubs/server (the content server's stand-in) on 127.0.0.1 and counts the requests. */
    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port. reset reads the real port back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path maps straight onto a file, so a request for
            // /hwb/default/addsites.json reads stubs/server/hwb/default/addsites.json. A missing
            // file throws here, before any response is sent.
            byte[] body = Files.readAllBytes(Paths.get("stubs/server" + exchange.getRequestURI().getPath()));
            // The exact body length is passed, so the response has a fixed length rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void reset() {
        AppState.isRedMode = false;
        AppState.hiddenFolderMode = false;
        TopRatedFragment.shouldCheckServer = false;
        // Rebuilt for every test because the port is only known after serve. All four URLs share
        // this prefix, which is why every asserted path starts with /hwb/default/.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/hwb/default/";
        AdConstants.bannerVersionUrl = base + "bw_add_ver.txt";
        AdConstants.addSitesUrl = base + "addsites.json";
        AdConstants.iconVersionUrl = base + "defaulticonjson_ver.txt";
        AdConstants.iconJsonUrl = base + "defaulticonjson.txt";
        // the default sites were checked less than an hour ago: no fetch unless a test asks for it
        ctx.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
        // Cleared last, so requests from earlier tests or from setup above are not counted.
        requests.clear();
    }

    private static AddSiteMainActivity openAddScreen() {
        // setup() runs create through resume, so the returned screen's list is already filled and
        // expanded.
        return Robolectric.buildActivity(AddSiteMainActivity.class).setup().get();
    }

    private static List<String> gridTitles() {
        List<String> titles = new ArrayList<String>();
        // siteIcons is static, so this reads whatever grid the most recently built or resumed
        // browser loaded.
        for (Bookmark b : BrowserActivity.siteIcons)
            titles.add(b.getTitle());
        return titles;
    }

    private List<String> storedTitles() {
        List<String> titles = new ArrayList<String>();
        // Each entry is title and icon joined by a bar, so a manual site reads as its title
        // followed by |defaultsite.png.
        for (AddedSite s : new AddedSiteDatabase(ctx).getAllSites())
            titles.add(s.title + "|" + s.icon);
        return titles;
    }

    /** Long-presses the home grid's site at position and answers OK. */
    private static void deleteFromGrid(BrowserActivity browser, int position) {
        GridView grid = browser.findViewById(R.id.siteicons);
        // The listener is called directly with a null view, passing the position as both position
        // and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        // Clicks OK on the confirmation. Idling the main looper then runs anything the click
        // posted, including the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastDialogMessage() {
        // Reads the latest alert of any step, so it only proves a message if the step just before
        // showed one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void addManually(String title, String url) {
        AddSiteMainActivity screen = openAddScreen();
        ((EditText) screen.findViewById(R.id.titletext)).setText(title);
        ((EditText) screen.findViewById(R.id.urltext)).setText(url);
        // The screen finishes only when the site is accepted. Otherwise an alert is left open and
        // the screen stays.
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void recommendedSiteIsAddedToGridAndDatabaseOnce() {
        BrowserActivity browser = Robolectric.buildActivity(MainActivityGreen.class).setup().get();
        AddSiteMainActivity screen = openAddScreen();
        ExpandableListView list = screen.findViewById(R.id.lvExp);
        // Group 0 must be expanded from the start, so its first child sits at flat position 1,
        // right under the header at 0.
        assertEquals("TopSites", list.getExpandableListAdapter().getGroup(0));
        assertTrue(list.isGroupExpanded(0));

        list.performItemClick(null, 1, 0);
        assertTrue(screen.isFinishing());
        List<String> grid = gridTitles();
        // The test expects a new site just before the grid's last entry, at index size()-2.
        assertEquals("Bing", grid.get(grid.size() - 2));
        assertEquals(Collections.singletonList("Bing|bing"), storedTitles());

        AddSiteMainActivity again = openAddScreen();
        ((ExpandableListView) again.findViewById(R.id.lvExp)).performItemClick(null, 1, 0);
        // Picking the same site a second time keeps the screen open and answers with a dialog
        // instead.
        assertFalse(again.isFinishing());
        assertEquals(ctx.getString(R.string.allready_added), lastDialogMessage());

        deleteFromGrid(browser, BrowserActivity.siteIcons.size() - 2); // deleting it from the grid reaches its row too
        assertEquals(Collections.emptyList(), storedTitles());
    }

    @Test
    public void manualSiteIsAddedWithTheDefaultIcon() {
        BrowserActivity browser = Robolectric.buildActivity(MainActivityGreen.class).setup().get();
        addManually("My site", "http://my.example.org");
        assertTrue(AddSiteMainActivity.activityInstance.isFinishing());
        // A manual site takes the same second-to-last slot as a recommended one.
        int position = BrowserActivity.siteIcons.size() - 2;
        assertEquals("My site", BrowserActivity.siteIcons.get(position).getTitle());
        assertEquals(Collections.singletonList("My site|defaultsite.png"), storedTitles());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Only the date prefix is compared, so the check holds at any time of day, though not if
        // midnight passes between insert and check.
        assertTrue(new AddedSiteDatabase(ctx).getAllSites().get(0).createdAt.startsWith(today));
        ImageView icon = browser.siteIconAdapter.getView(position, null, null)
                .findViewById(R.id.item_image);
        // The grid draws the site from R.drawable.icon although its stored icon name is
        // defaultsite.png.
        assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        deleteFromGrid(browser, position); // deleting it at once reaches its row too
        assertEquals(Collections.emptyList(), storedTitles());
    }

    @Test
    public void manualRefusesShortTitleBadUrlAndSiteAlreadyAdded() {
        // A browser is built first so the grid already holds the default sites, which the third
        // case collides with.
        Robolectric.buildActivity(MainActivityGreen.class).setup();
        addManually("ab", "http://my.example.org");
        assertEquals(ctx.getString(R.string.titlelongwarning), lastDialogMessage());
        addManually("My site", "not a url");
        assertEquals(ctx.getString(R.string.invalidURL), lastDialogMessage());
        addManually("Google again", "https://www.google.com");
        assertEquals(ctx.getString(R.string.allready_added), lastDialogMessage());
        // activityInstance is the screen from the last addManually, which stays open after its
        // refusal.
        assertFalse(AddSiteMainActivity.activityInstance.isFinishing());
        // None of the three refusals writes a row.
        assertTrue(storedTitles().isEmpty());
    }

    @Test
    public void newerServerVersionDownloadsTheRecommendedSites() {
        Robolectric.buildActivity(MainActivityGreen.class).setup();
        List<Runnable> background = new ArrayList<Runnable>();
        // AsyncTasks are queued into background instead of running, so the test decides when the
        // server check executes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TopRatedFragment.shouldCheckServer = true;
        openAddScreen();
        // Opening the screen clears the flag, so one request to check leads to one check.
        assertFalse(TopRatedFragment.shouldCheckServer);
        assertEquals(1, background.size());
        // Run on the test thread. The saved version is older than the server's, so both the
        // version file and the list are downloaded.
        background.get(0).run();
        assertEquals(Arrays.asList("/hwb/default/bw_add_ver.txt", "/hwb/default/addsites.json"), requests);

        ExpandableListAdapter sites = ((ExpandableListView) openAddScreen().findViewById(R.id.lvExp))
                .getExpandableListAdapter();
        List<Object> names = new ArrayList<Object>();
        for (int g = 0; g < sites.getGroupCount(); g++)
            for (int c = 0; c < sites.getChildrenCount(g); c++)
                names.add(sites.getChild(g, c));
        assertTrue(names.contains("MDN Web Docs")); // only the server's list has it

        requests.clear();
        TopRatedFragment.shouldCheckServer = true;
        openAddScreen();
        // Index 1 is the task queued by this third open. The second open queued none because the
        // flag had already been cleared.
        background.get(1).run(); // the saved version is now the server's
        assertEquals(Collections.singletonList("/hwb/default/bw_add_ver.txt"), requests);
    }

    /** Waits for SiteListLoader.fetch's thread, which writes "LastSavedTime" when done. */
    private void startBrowserAndAwaitFetch() throws InterruptedException {
        SharedPreferences prefs = ctx.getSharedPreferences("hB_udi_t", 0);
        // The value 1 forces a fetch and differs from any real timestamp, so the loop below can
        // tell when the fetch thread has written its own.
        prefs.edit().putLong("LastSavedTime", 1).commit();
        Robolectric.buildActivity(MainActivityGreen.class).setup();
        // Polls up to 1000 times at 10 ms, about ten seconds, and then goes on even if nothing was
        // written, leaving the assertions to fail.
        for (int i = 0; i < 1000 && prefs.getLong("LastSavedTime", 1) == 1; i++)
            Thread.sleep(10);
    }

    @Test
    public void newerDefaultSitesAreFetchedOnceAnHour() throws Exception {
        // This browser fetches nothing, because reset set the timestamp to now.
        Robolectric.buildActivity(MainActivityGreen.class).setup(); // checked less than an hour ago
        startBrowserAndAwaitFetch();
        assertEquals(Arrays.asList("/hwb/default/defaulticonjson_ver.txt", "/hwb/default/defaulticonjson.txt"),
                requests);
        Robolectric.buildActivity(MainActivityGreen.class).setup();
        // A fresh browser reloads the grid, so index 6 now holds an entry that only the fetched
        // list contains.
        assertEquals("Hacker News", BrowserActivity.siteIcons.get(6).getTitle());

        requests.clear();
        startBrowserAndAwaitFetch(); // the server's version is no longer higher
        // Only the version file is requested now, and the list is not downloaded again.
        assertEquals(Collections.singletonList("/hwb/default/defaulticonjson_ver.txt"), requests);
    }

    @Test
    public void sitesStayWithTheBrowserTheyWereAddedIn() {
        ActivityController<MainActivityGreen> normal = Robolectric.buildActivity(MainActivityGreen.class).setup();
        ActivityController<MainActivityRed> hidden = Robolectric.buildActivity(MainActivityRed.class).setup();
        addManually("Secret site", "http://secret.example.org");
        // With both browsers built, the manual add lands in the hidden browser's list.
        assertTrue(gridTitles().contains("Secret site"));

        hidden.pause();
        // Pausing the hidden browser and pausing then resuming the normal one switches the grid
        // and the database to the normal browser's sites.
        normal.pause().resume();
        assertFalse(gridTitles().contains("Secret site"));
        addManually("Open site", "http://open.example.org");
        assertEquals(Collections.singletonList("Open site|defaultsite.png"), storedTitles());

        normal.pause();
        hidden.resume();
        // After switching back, the database shows only the row added in the hidden browser.
        assertEquals(Collections.singletonList("Secret site|defaultsite.png"), storedTitles());
        assertFalse(gridTitles().contains("Open site"));
    }

    @Test
    public void backReturnsToTheBrowserOfTheCurrentMode() {
        AddSiteMainActivity screen = openAddScreen();
        // Back starts the browser for the current mode as well as finishing the screen.
        screen.onBackPressed();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivityGreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // AppState.isRedMode chooses the target. reset sets it to false before each test, so this
        // case sets it itself.
        AppState.isRedMode = true;
        screen = openAddScreen();
        screen.onBackPressed();
        assertEquals(MainActivityRed.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
