/*
 * Runs the app end to end in Robolectric with native graphics against a local server on port 8765.
 * It launches LaunchActivity from the launcher intent, runs the services the activity started,
 * then prints the visible text of the screen and the drawer's section titles. It then accepts the
 * first-launch image offer with storage permission granted, closes the drawer, lets the animation
 * finish and opens the reader from the title image, saving a PNG at each stage. The server is
 * stopped in finally, so the port is freed even when a step throws.
 */
package com.apps.hindi.india.history;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, with the stand-in server on this machine:
 * mvn test -Dtest=LaunchApp
 * Prints what the launch screen shows, downloads the course images as a first-time user would,
 * opens the reader, and saves the screens to target/launch_screen.png, launch_grid.png and reader.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(8765);
        try {
            // AsyncTasks must run inline before the launch so the activity's start-up tasks
            // complete on this thread.
            AppTestSupport.runAsyncTasksAtOnce();
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            // Robolectric only records startService calls, so the started services are run here by
            // hand.
            AppTestSupport.runStartedServices();
            // Let the grid's icons arrive from the server.
            Thread.sleep(1000);
            AppTestSupport.idle();

            View screen = activity.getWindow().getDecorView();
            System.out.println("Launch screen of " + activity.getString(R.string.app_name) + ":");
            print(screen, "  ");
            ExpandableListView drawerList = (ExpandableListView) activity.findViewById(R.id.exp_list_view);
            StringBuilder sections = new StringBuilder();
            for (int i = 0; i < drawerList.getExpandableListAdapter().getGroupCount(); i++) {
                sections.append(drawerList.getExpandableListAdapter().getGroup(i)).append(", ");
            }
            System.out.println("Drawer sections (" + drawerList.getExpandableListAdapter().getGroupCount() + "): " + sections);
            System.out.println("Screenshot: " + AppTestSupport.screenshot(screen, "launch_screen").getAbsolutePath());

            // The first launch offers the course images: the user allows storage and downloads them.
            AlertDialog offer = AppTestSupport.latestAlertDialog();
            System.out.println("Dialog: " + shadowOf(offer).getTitle());
            // Permission is granted before the click, so the positive button finds storage access
            // already held.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle();
            System.out.println("Course images unpacked into " + ((ReaderApplication) app).getContentPath());

            ((DrawerLayout) activity.findViewById(R.id.drawer)).closeDrawers();
            // Closing the drawer animates; settle draws frames until the drawer has slid away, so
            // the screenshot does not catch it mid-slide.
            AppTestSupport.settle(activity);
            System.out.println("Screenshot with the drawer closed: " + AppTestSupport.screenshot(screen, "launch_grid").getAbsolutePath());

            activity.findViewById(R.id.title_image).performClick();
            // The reader is built from the intent the title-image click started, so it opens with
            // the extras LaunchActivity put there.
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, AppTestSupport.nextStartedActivity()).setup().get();
            AppTestSupport.idle();
            System.out.println("Reader: " + reader.getString(R.string.app_name) + ", section 1, chapter 1");
            System.out.println("Screenshot: " + AppTestSupport.screenshot(reader.getWindow().getDecorView(), "reader").getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the text of each visible, non-empty TextView in depth-first order; a hidden view's
     * whole subtree is skipped, and every line gets the same indent at any depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
