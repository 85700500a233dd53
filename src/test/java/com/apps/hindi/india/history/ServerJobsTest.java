/*
 * Robolectric tests for the app's network jobs, run against the AppServer in stubserver on port
 * 8765, which is started before each test and stopped after it. The jobs covered are the course
 * image download offered by the launch screen, the promoted apps grid, push notifications and the
 * acknowledgement sent when a push is opened. Services that the screens start are run by hand
 * through runStartedServices or handleIntent. The results are read from prefs, external storage,
 * posted notifications, broadcasts, and the cookies and acknowledgements that the server records.
 * Some tests stop the server early to drive the failure paths.
 */
package com.apps.hindi.india.history;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.hindi.india.history.fcm.FCMLocalMessageHandlerActivity;
import com.apps.hindi.india.history.fcm.FCMReceiverService;
import com.apps.hindi.india.history.util.ConnectionUtilService;
import com.google.firebase.messaging.RemoteMessage;
import com.whiture.apps.reader.data.ChapterVO;
import com.whiture.apps.reader.data.CommandVO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.AppServer;

import static com.apps.hindi.india.history.AppTestSupport.handleIntent;
import static com.apps.hindi.india.history.AppTestSupport.idle;
import static com.apps.hindi.india.history.AppTestSupport.latestAlertDialog;
import static com.apps.hindi.india.history.AppTestSupport.nextStartedActivity;
import static com.apps.hindi.india.history.AppTestSupport.prefs;
import static com.apps.hindi.india.history.AppTestSupport.runStartedServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that reach the app's servers, here the stand-in server of stubs/server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.runAsyncTasksAtOnce();
        // Port 8765 is also the port in the notification image URL below.
        server = AppServer.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A full setup, which shows the download offer and starts the promotion request service.
     */
    private static LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void downloadAsksForStorageThenUnpacksTheCourseImagesThatTheReaderDraws() {
        LaunchActivity activity = launch();
        // The first launch, with nothing downloaded, offers the images under this title.
        AlertDialog offer = latestAlertDialog();
        assertEquals("Course Content Images", String.valueOf(shadowOf(offer).getTitle()));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Robolectric does not answer permission requests itself, so the grant is made in the
        // shadow and then delivered by hand with request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // The archive is unpacked under external storage, and the application then reports images
        // present at this path.
        File contents = new File(Environment.getExternalStorageDirectory(), "HindiIndiaHistory/Contents");
        assertTrue(new File(contents, "chapter1.png").isFile());
        assertTrue(prefs().getBoolean(AppConstants.APP_PREF_DOWNLOAD, false));
        ReaderApplication application = (ReaderApplication) activity.getApplication();
        assertTrue(application.isImgsExist());
        assertEquals(contents.getAbsolutePath(), application.getContentPath());

        // A reader opened without extras. Its first page must hold at least one IMAGE command now
        // that the images exist, which the loop checks by OR-ing over every command.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        idle();
        ChapterVO chapter = ReflectionHelpers.getField(reader, "chapterVO");
        boolean image = false;
        for (CommandVO command : chapter.getPages().get(0).getCommands()) {
            image |= command.commandType == CommandVO.COMMAND_TYPE.IMAGE;
        }
        assertTrue(image);
    }

    @Test
    public void emptiedImagesAreOfferedAgainAndAFailedDownloadShowsTheConnectionError() {
        // The preference claims the images were downloaded, but this test's storage holds none, so
        // the launch offers them again under the "Got Deleted" title.
        prefs().edit().putBoolean(AppConstants.APP_PREF_DOWNLOAD, true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the server stopped, accepting the offer fails, shows the connection error and
        // leaves isImgsExist false.
        server.stop();
        launch();
        AlertDialog offer = latestAlertDialog();
        assertEquals("Course Content Got Deleted", String.valueOf(shadowOf(offer).getTitle()));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Error Downloading Course Content", String.valueOf(shadowOf(latestAlertDialog()).getTitle()));
        assertFalse(((ReaderApplication) RuntimeEnvironment.getApplication()).isImgsExist());
    }

    @Test
    public void promotedAppsFillTheGridFromTheServerAreCachedAndOpenTheirLinks() throws Exception {
        LaunchActivity activity = launch();
        // Runs the promotion service that the launch started, so the grid fills from the server's
        // answer.
        runStartedServices();

        GridView grid = (GridView) activity.findViewById(R.id.gridView_home);
        // The server lists four apps. Cell 1 shows its title, its download count and a rating icon
        // chosen by its rating.
        assertEquals(4, grid.getAdapter().getCount());
        android.view.View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Science Facts", ((TextView) cell.findViewById(R.id.txt_grid_title)).getText().toString());
        assertEquals("5K+", ((TextView) cell.findViewById(R.id.txt_grid_download_count)).getText().toString());
        assertEquals(R.drawable.rate_us_icon_3,
                shadowOf(((ImageView) cell.findViewById(R.id.img_grid_promo_rating)).getDrawable()).getCreatedFromResId());
        // The cell reused for World Atlas, rated 5, keeps no rating icon from Science Facts.
        assertNull(((ImageView) grid.getAdapter().getView(2, cell, grid).findViewById(R.id.img_grid_promo_rating)).getDrawable());
        // The raw answer is cached in prefs, which the last relaunch in this test uses.
        assertTrue(prefs().getString(AppConstants.APP_PROMOTION_DATA, "").contains("Science Facts"));

        // Cell 0's link is built from a package id as a store page, while cell 1's web link is
        // opened as given.
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.reader.quiz", nextStartedActivity().getDataString());
        grid.performItemClick(null, 1, 1);
        assertEquals("https://example.com/app", nextStartedActivity().getDataString());

        // The next request sends back the session cookie that the server set.
        launch();
        // Takes the service intent from the new launch and runs it on a freshly built service.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ConnectionUtilService service = Robolectric.buildService(ConnectionUtilService.class, request).create().get();
        handleIntent(service, request);
        assertFalse(server.cookiesReceived().isEmpty());
        assertTrue(server.cookiesReceived().get(0).startsWith("session="));

        // The same service then fails to connect and reports no status.
        server.stop();
        // The same service and intent run again after the server stops. The last broadcast then
        // carries responseCode 0.
        handleIntent(service, request);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("responseCode", -1));
        // A relaunch still fills four cells from the cached answer.
        GridView cached = (GridView) launch().findViewById(R.id.gridView_home);
        assertEquals(4, cached.getAdapter().getCount());
    }

    @Test
    public void aDataMessagePostsANotificationThatOpensTheHandlerAndOneWithoutTitlePostsNone() {
        FCMReceiverService service = Robolectric.buildService(FCMReceiverService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("messageSummary", "A new chapter is ready");
        // A message without messageTitle posts nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        data.put("messageTitle", "New chapter");
        data.put("messageId", "42");
        data.put("messageGooglePlayLink", "com.example.reader.quiz");
        // With a title, exactly one notification is posted, and it has no picture because no image
        // URL was given.
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New chapter", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(posted.get(0).extras.containsKey(Notification.EXTRA_PICTURE));
        // The tap intent opens the handler activity. It carries messageId and passes
        // messageGooglePlayLink on as googlePlayLink.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(FCMLocalMessageHandlerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("messageId"));
        assertEquals("com.example.reader.quiz", tap.getStringExtra("googlePlayLink"));

        // An image URL served by the local server adds a picture to the posted notification.
        data.put("messageImageUrl", "http://localhost:8765/icon1.png");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().get(0).extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tappingThePushSendsTheAcknowledgementThenOpensTheLinkStoreOrApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With a messageId and a package name, the handler opens that package's store page and
        // starts the acknowledgement service.
        Robolectric.buildActivity(FCMLocalMessageHandlerActivity.class, new Intent(app, FCMLocalMessageHandlerActivity.class)
                .putExtra("messageId", "42").putExtra("googlePlayLink", "com.example.reader.quiz")).setup();
        assertEquals("market://details?id=com.example.reader.quiz", nextStartedActivity().getDataString());
        runStartedServices();
        assertEquals(1, server.acknowledgements().size());
        // The acknowledgement body is JSON holding the message id and this app's package name.
        JSONObject ack = new JSONObject(server.acknowledgements().get(0));
        assertEquals("42", ack.getString("messageId"));
        assertEquals(app.getPackageName(), ack.getString("receiverAppId"));

        // A link that is already a web address is opened as given.
        Robolectric.buildActivity(FCMLocalMessageHandlerActivity.class, new Intent(app, FCMLocalMessageHandlerActivity.class)
                .putExtra("googlePlayLink", "http://example.com/offer")).setup();
        assertEquals("http://example.com/offer", nextStartedActivity().getDataString());
        // With no link, the handler opens the launch screen.
        Robolectric.buildActivity(FCMLocalMessageHandlerActivity.class, new Intent(app, FCMLocalMessageHandlerActivity.class)).setup();
        assertEquals(LaunchActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        runStartedServices();
        // Neither of the two later handlers carried a messageId, so no further acknowledgement was
        // sent.
        assertEquals(1, server.acknowledgements().size());
    }
}
