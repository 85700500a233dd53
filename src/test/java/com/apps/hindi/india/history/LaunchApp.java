package com.apps.hindi.india.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, with the stand-in server on this machine:
 * mvn test -Dtest=LaunchApp
 * Prints what the launch screen shows and saves it to target/launch_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(8765);
        try {
            AppTestSupport.runAsyncTasksAtOnce();
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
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

            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog: " + shadowOf(dialog).getTitle());
                    dialog.dismiss();
                }
            }
            ((DrawerLayout) activity.findViewById(R.id.drawer)).closeDrawers();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("Screenshot with the drawer closed: " + AppTestSupport.screenshot(screen, "launch_grid").getAbsolutePath());
        } finally {
            server.stop();
        }
    }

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
