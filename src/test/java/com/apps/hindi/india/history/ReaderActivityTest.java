/*
 * Robolectric tests that drive ReaderActivity and then check its private position fields, the text
 * it draws, shared preferences, dialogs and started intents. They drive it through intent extras,
 * simulated touches on the page animator and clicks on its menu buttons. Each test opens the
 * activity through open(), which keeps the controller in a field so later steps can pause, resume
 * or change the configuration of that same instance. setUp makes async tasks run at once, clears
 * animation state and calls userHadShownGesturesHelp, so only a test that resets that preference
 * sees the guided tour. The touch and dialog helpers call idle() after acting, so posted work has
 * run before anything is asserted.
 */
package com.apps.hindi.india.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.apps.hindi.india.history.data.MenuData;
import com.nineoldandroids.animation.ValueAnimator;
import com.whiture.apps.reader.data.ChapterVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.apps.hindi.india.history.AppTestSupport.idle;
import static com.apps.hindi.india.history.AppTestSupport.latestAlertDialog;
import static com.apps.hindi.india.history.AppTestSupport.nextStartedActivity;
import static com.apps.hindi.india.history.AppTestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A small screen, so that section 1's first chapter takes two pages at the largest font.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h240dp")
public class ReaderActivityTest {
    /**
     * Font sizes as sent in the fontSize extra. The reading tools test also passes XLARGE as a
     * position in the font size spinner, so these numbers must match that spinner's order. On this
     * screen, chapter 1 of section 1 fills 2 pages at XLARGE and 1 page at MEDIUM.
     */
    private static final int XLARGE = 4;
    private static final int MEDIUM = 2;

    /**
     * Supplies the chapter titles for each section, as list index section - 1. The tests compare
     * the drawn page titles, the chapter counts and the bookmark text against it.
     */
    private final MenuData menuData = new MenuData();
    /**
     * Set by open(), so it always points at the activity opened last. A test that calls open()
     * twice, such as the toasts test, replaces it.
     */
    private ActivityController<ReaderActivity> controller;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the activity's first tasks already use this
        // setting.
        AppTestSupport.runAsyncTasksAtOnce();
        // A new process starts the animation library afresh; Robolectric keeps its statics between tests.
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(ValueAnimator.class, "sAnimationHandler")).remove();
        // Drops animations queued in an earlier test so they cannot move views during this one.
        ValueAnimator.clearAllAnimations();
        ((ReaderApplication) RuntimeEnvironment.getApplication()).userHadShownGesturesHelp();
    }

    /**
     * Section and chapter are 1-based, while page is a 0-based index, as assertAt also expects.
     * totalChapters comes from the section's title list, for example get(0).size() for section 1.
     * mode picks the colour mode, in the same order as the spinner positions 0 to 3 in the reading
     * tools test.
     */
    private ReaderActivity open(int section, int chapter, int page, int fontSize, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("currentSection", section).putExtra("currentChapter", chapter)
                .putExtra("currentPageIndex", page).putExtra("fontSize", fontSize).putExtra("readingMode", mode)
                .putExtra("totalChapters", menuData.getSubmenuTitles().get(section - 1).size());
        // setup() takes the activity through create, start, resume and becoming visible. idle()
        // then lets the chapter loading and drawing posted during those steps finish.
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static int pages(ReaderActivity activity) {
        // Read reflectively because the page split is private. The count depends on both the font
        // size and the screen qualifiers, which is why rotating changes it.
        ChapterVO chapter = ReflectionHelpers.getField(activity, "chapterVO");
        return chapter.getPages().size();
    }

    private static void assertAt(ReaderActivity activity, int section, int chapter, int page) {
        // Compares all three indexes as one array, so a failure shows the whole position. For
        // example, one forward swipe from page 0 of a two-page chapter 1 expects {1, 1, 1}.
        assertArrayEquals(new int[]{section, chapter, page}, new int[]{
                (Integer) ReflectionHelpers.getField(activity, "currentSectionIndex"),
                (Integer) ReflectionHelpers.getField(activity, "currentChapterIndex"),
                (Integer) ReflectionHelpers.getField(activity, "currentPageIndex")});
    }

    /** The lines of text that the shown page draws. */
    private static List<String> drawnText(ReaderActivity activity) {
        // Draws only the child the animator shows now, so the result is the visible page and not a
        // neighbour kept for animation.
        ViewAnimator animator = (ViewAnimator) activity.findViewById(R.id.bookPageAnimator);
        Canvas canvas = new Canvas();
        animator.getCurrentView().draw(canvas);
        // Robolectric's legacy canvas shadow records every drawText call. The lines come back in
        // drawing order, which the first test relies on: the title comes first and the page
        // counter comes last.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            lines.add(shadow.getDrawnTextEvent(i).text);
        }
        return lines;
    }

    private static void touch(ReaderActivity activity, float downFraction, float upFraction) {
        View animator = activity.findViewById(R.id.bookPageAnimator);
        int width = animator.getWidth();
        // DOWN and UP are 10 ms apart at the same height, and only the horizontal fractions
        // differ. A move of 0.9 to 0.1 covers 80% of the width and acts as a swipe, while 0.9 to
        // 0.8 covers 10% and acts as a tap on that side.
        animator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downFraction * width, 100, 0));
        animator.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upFraction * width, 100, 0));
        idle();
    }

    private static void swipeForward(ReaderActivity activity) {
        // Moving from right to left turns forward.
        touch(activity, 0.9f, 0.1f);
    }

    private static void swipeBack(ReaderActivity activity) {
        // Moving from left to right turns back.
        touch(activity, 0.1f, 0.9f);
    }

    private static void tapRightSide(ReaderActivity activity) {
        // A short move near the right edge: a tap that turns forward like a swipe.
        touch(activity, 0.9f, 0.8f);
    }

    private static void tapLeftSide(ReaderActivity activity) {
        // A short move near the left edge: a tap that turns back.
        touch(activity, 0.1f, 0.2f);
    }

    private static void pick(AlertDialog dialog, int spinnerId, int position) {
        ((AdapterView<?>) dialog.findViewById(spinnerId)).setSelection(position);
        // Spinner selection callbacks are delivered later, so idle() lets the activity apply the
        // choice before the caller asserts.
        idle();
    }

    @Test
    public void openDrawsTheChapterThenRunsTheGuidedTourTheFirstTime() {
        // Undoes setUp's call, so this test alone sees the first-run tour.
        prefs().edit().putBoolean("USER_HAD_SHOWN_GESTURES_HELP", false).commit();
        ReaderActivity activity = open(1, 1, 0, MEDIUM, 0);

        List<String> page = drawnText(activity);
        // The page draws the chapter title, then a section label, then the title again. The footer
        // "1 / 1" (page over page count) is the last line drawn.
        assertEquals(menuData.getSubmenuTitles().get(0).get(0), page.get(0));
        assertEquals("हिस्सा 1", page.get(1));
        assertEquals(menuData.getSubmenuTitles().get(0).get(0), page.get(2));
        assertEquals("1 / 1", page.get(page.size() - 1));

        // The tour shows its steps one at a time: cancelling the menu hint brings up the drawer
        // hint, and cancelling that opens MenuHelpDialog.
        AlertDialog menuHint = latestAlertDialog();
        assertEquals("Change font size, font style, theme, brightness here.",
                ((TextView) menuHint.findViewById(R.id.txt_tour_dialog)).getText().toString());
        menuHint.cancel();
        idle();
        AlertDialog drawerHint = latestAlertDialog();
        assertEquals("Select Bookmarks, Reset Settings, Browse Chapters here.",
                ((TextView) drawerHint.findViewById(R.id.txt_tour_dialog)).getText().toString());
        drawerHint.cancel();
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof MenuHelpDialog);
        assertTrue(help.isShowing());
        // Once the tour has run, the application reports that the help was shown, so the next open
        // skips it.
        assertTrue(((ReaderApplication) activity.getApplication()).hasShownGesturesHelp());
    }

    @Test
    public void swipesAndSideTapsTurnPagesAndCrossChaptersBothWays() {
        ReaderActivity activity = open(1, 1, 0, XLARGE, 0);
        assertEquals(2, pages(activity));

        // Page 0 to page 1 inside chapter 1, whose footer now reads 2 / 2.
        swipeForward(activity);
        assertAt(activity, 1, 1, 1);
        assertTrue(drawnText(activity).contains("2 / 2"));
        // A right tap on the chapter's last page goes to page 0 of chapter 2 instead of doing
        // nothing.
        tapRightSide(activity);
        assertAt(activity, 1, 2, 0);
        assertEquals(menuData.getSubmenuTitles().get(0).get(1), drawnText(activity).get(0));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exp_list_view);
        // The drawer list uses 0-based group and child indexes, so chapter 2 of section 1 is child
        // 1 of group 0.
        assertTrue(list.getExpandableListAdapter().getChildView(0, 1, false, null, list).isSelected());

        // Going back from page 0 of chapter 2 lands on the last page of chapter 1 (index 1), not
        // on its first page.
        swipeBack(activity);
        assertAt(activity, 1, 1, 1);
        tapLeftSide(activity);
        assertAt(activity, 1, 1, 0);
        assertTrue(list.getExpandableListAdapter().getChildView(0, 0, false, null, list).isSelected());
    }

    @Test
    public void turningPastASectionsLastChapterOpensTheNextSectionAndBack() {
        // Chapters are 1-based, so the size of section 1's title list is its last chapter.
        int lastChapter = menuData.getSubmenuTitles().get(0).size();
        ReaderActivity activity = open(1, lastChapter, 0, MEDIUM, 0);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exp_list_view);

        // That chapter has one page at MEDIUM, so one forward swipe leaves the section. The drawer
        // then expands group 1 and collapses group 0.
        swipeForward(activity);
        assertAt(activity, 2, 1, 0);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        assertEquals(menuData.getSubmenuTitles().get(1).get(0), drawnText(activity).get(0));

        swipeBack(activity);
        // pages() is read after moving back, so it counts the pages of the restored chapter and
        // the reader expects its last page.
        assertAt(activity, 1, lastChapter, pages(activity) - 1);
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void toastsTellTheStartAndTheEndOfTheBook() {
        ReaderActivity activity = open(1, 1, 0, MEDIUM, 0);
        // Going back from the very first page shows a toast and leaves the position unchanged.
        swipeBack(activity);
        assertEquals("You are at beginning of the book", ShadowToast.getTextOfLatestToast());
        assertAt(activity, 1, 1, 0);

        // Reopening replaces controller. Section 41 is the last of the 41 drawer groups, and its
        // chapter 1 is where the book ends.
        activity = open(41, 1, 0, MEDIUM, 0);
        swipeForward(activity);
        assertEquals("You are at end of the book", ShadowToast.getTextOfLatestToast());
        assertAt(activity, 41, 1, 0);
    }

    @Test
    public void aTapShowsOrHidesTheMenuBar() {
        ReaderActivity activity = open(1, 1, 0, MEDIUM, 0);
        View menuBar = activity.findViewById(R.id.menuBar);
        AppTestSupport.settle(activity);
        // When hidden, the menu bar sits exactly its own height above the top (translationY =
        // -height). The tolerance of 0.5 px allows for float rounding after the animation.
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0.5f);

        // A tap in the middle, with no sideways move, toggles the bar instead of turning a page.
        touch(activity, 0.5f, 0.5f);
        AppTestSupport.settle(activity);
        assertEquals(0f, menuBar.getTranslationY(), 0.5f);
        touch(activity, 0.5f, 0.5f);
        AppTestSupport.settle(activity);
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0.5f);

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
        AppTestSupport.settle(activity);
        // While the drawer is open, the same middle tap leaves the bar hidden.
        touch(activity, 0.5f, 0.5f);
        AppTestSupport.settle(activity);
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0.5f);
    }

    @Test
    public void readingToolsChangeTheColourModeTheFontSizeAndTheBrightness() {
        ReaderActivity activity = open(1, 1, 0, MEDIUM, 0);
        assertEquals(1, pages(activity));
        View root = activity.findViewById(R.id.root_layout);
        activity.findViewById(R.id.btn_menu_reading_tools).performClick();
        AlertDialog tools = latestAlertDialog();

        // Mode positions: 1 gives a black background, 2 a fixed cream colour (233, 216, 188), 3 a
        // bitmap, and 0 white. The test ends on 0 so the later checks run in the default mode.
        pick(tools, R.id.spinner_mode, 1);
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
        pick(tools, R.id.spinner_mode, 2);
        assertEquals(Color.argb(255, 233, 216, 188), ((ColorDrawable) root.getBackground()).getColor());
        pick(tools, R.id.spinner_mode, 3);
        assertTrue(root.getBackground() instanceof BitmapDrawable);
        pick(tools, R.id.spinner_mode, 0);
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());

        // Changing the font re-splits the chapter, 1 page to 2 here, and keeps the reader on page
        // 0.
        pick(tools, R.id.spinner_font_size, XLARGE);
        assertEquals(2, pages(activity));
        assertAt(activity, 1, 1, 0);

        SeekBar brightness = (SeekBar) tools.findViewById(R.id.bar_dialog_menu_brightness);
        // Taken from SeekBar's private field because the activity applies brightness in
        // onStopTrackingTouch, which setProgress alone does not call.
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(brightness, "mOnSeekBarChangeListener");
        brightness.setProgress(51);
        listener.onStopTrackingTouch(brightness);
        // The expected 0.2 is 51 / 255.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Opening the tools again leaves the reader on its page.
        swipeForward(activity);
        // The position is now page 1, so this checks that setting up the dialog's spinners again
        // does not re-split or move the page.
        activity.findViewById(R.id.btn_menu_reading_tools).performClick();
        idle();
        assertAt(activity, 1, 1, 1);
    }

    @Test
    public void rotateTurnsTheScreenAndSplitsThePagesAgain() {
        // Section 40 chapter 5 at XLARGE is a chapter whose page count differs between the two
        // orientations.
        ReaderActivity activity = open(40, 5, 0, XLARGE, 0);
        int portraitPages = pages(activity);
        // A separate activity opened with screenOrientation=true gives the landscape page count.
        // It is built outside open(), so controller still holds the first activity.
        int landscapePages = pages(Robolectric.buildActivity(ReaderActivity.class,
                new Intent(activity.getIntent()).putExtra("screenOrientation", true)).setup().get());
        assertNotEquals(portraitPages, landscapePages);

        // The display turns after the request, and then the configuration change arrives.
        turn(activity, "w240dp-h200dp");
        // The same instance survives the change, so the activity re-splits its pages in place and
        // keeps section, chapter and page.
        assertSame(activity, controller.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(landscapePages, pages(activity));
        assertAt(activity, 40, 5, 0);
        controller.pause();
        // Pausing stores the chosen orientation under "orientation".
        assertTrue(prefs().getBoolean("orientation", false));

        // Resumed before turning back, so the second rotation runs on an active activity.
        controller.resume();
        turn(activity, "w200dp-h240dp");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(portraitPages, pages(activity));
    }

    private void turn(ReaderActivity activity, String qualifiers) {
        // The click requests the new orientation first. The qualifiers then swap 200 and 240 dp so
        // that the delivered configuration has the other shape.
        activity.findViewById(R.id.btn_menu_rotate).performClick();
        idle();
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    @Test
    public void bookmarkThisPageIsStoredAndListedOnTheLaunchScreen() {
        // Mode 2 at XLARGE, so chapter 1 has two pages and the bookmark is taken on page index 1.
        ReaderActivity activity = open(1, 1, 0, XLARGE, 2);
        swipeForward(activity);
        activity.findViewById(R.id.btn_menu_bookmark).performClick();
        assertEquals("The page has been added to your favorites list.", String.valueOf(shadowOf(latestAlertDialog()).getMessage()));
        String text = menuData.getSubmenuTitles().get(0).get(0);
        // Each record begins with "~~" and its fields are separated by "~". The whole string is
        // compared, and the chapter title is stored as the text.
        assertEquals("~~1~1~1~2~4~0~" + text + "~false", prefs().getString("favoritePage", null));

        // LaunchActivity with SHOW_BOOKMARK reads the same preference, so its first grid cell is
        // this bookmark: the title and page "2".
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(activity, LaunchActivity.class).putExtra("SHOW_BOOKMARK", true)).setup().get();
        GridView grid = (GridView) launch.findViewById(R.id.gridView_home);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(text, ((TextView) row.findViewById(R.id.pageContent)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.pageNo)).getText().toString());
    }

    @Test
    public void bookmarksKeepTheTenNewest() {
        // Ten older records for section 2, chapters 1 to 10, each labelled "old n", in the order
        // they were added.
        StringBuilder stored = new StringBuilder();
        for (int chapter = 1; chapter <= 10; chapter++) {
            stored.append("~~2~").append(chapter).append("~0~0~2~0~old ").append(chapter).append("~false");
        }
        prefs().edit().putString("favoritePage", stored.toString()).commit();
        ReaderActivity activity = open(1, 1, 0, MEDIUM, 0);
        activity.findViewById(R.id.btn_menu_bookmark).performClick();

        String favorites = prefs().getString("favoritePage", null);
        // The eleventh bookmark drops the oldest record ("old 1") from the front and is appended
        // at the end.
        assertTrue(favorites.startsWith("~~2~2~0~0~2~0~old 2~false~~"));
        assertTrue(favorites.endsWith("~~1~1~0~0~2~0~" + menuData.getSubmenuTitles().get(0).get(0) + "~false"));
        // The split gives 11 because the string starts with "~~": "~~a~~b" splits into "", "a" and
        // "b", so 10 records give 1 + 10 pieces.
        assertEquals(11, favorites.split("~~").length);
    }

    @Test
    public void readerDrawerOpensChaptersAndItsButtonsStartTheirScreens() {
        // Section 3 maps to drawer group 2, which is expanded when the drawer opens.
        ReaderActivity activity = open(3, 2, 0, MEDIUM, 0);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.btn_menu_navigation_drawer).performClick();
        AppTestSupport.settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exp_list_view);
        assertEquals(41, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(2));

        // Uses the flat position of child 0 in group 2, so the click is treated as a choice of
        // chapter 1 of section 3.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        AppTestSupport.settle(activity);
        assertAt(activity, 3, 1, 0);
        assertEquals(menuData.getSubmenuTitles().get(2).get(0), drawnText(activity).get(0));
        // Choosing a chapter closes the drawer and marks the chosen child as selected.
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(list.getExpandableListAdapter().getChildView(2, 0, false, null, list).isSelected());

        // These are fresh copies inflated with the activity's inflater. The asserts below show
        // their buttons still start screens from this activity.
        View header = activity.getLayoutInflater().inflate(R.layout.layout_navigation_header, null);
        View footer = activity.getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);
        header.findViewById(R.id.btn_menu_navigation_home).performClick();
        Intent home = nextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes home reuse the existing launch screen instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        header.findViewById(R.id.btn_menu_navigation_last_read).performClick();
        Intent lastRead = nextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), lastRead.getComponent().getClassName());
        // Last read reopens the position stored in prefs, which open() and the earlier steps have
        // updated.
        assertEquals(prefs().getInt("section", 0), lastRead.getIntExtra("currentSection", -1));
        assertEquals(prefs().getInt("chapter", 0), lastRead.getIntExtra("currentChapter", -1));
        header.findViewById(R.id.btn_menu_navigation_bookmark).performClick();
        assertTrue(nextStartedActivity().getBooleanExtra("SHOW_BOOKMARK", false));
        header.findViewById(R.id.btn_menu_download_images).performClick();
        assertTrue(nextStartedActivity().getBooleanExtra("DOWNLOAD_IMAGES", false));
        activity.findViewById(R.id.btn_menu_search).performClick();
        assertTrue(nextStartedActivity().getBooleanExtra("SHOW_SEARCH", false));
        footer.findViewById(R.id.btn_menu_navigation_rate).performClick();
        // The rate button opens the store page for this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), nextStartedActivity().getDataString());
        footer.findViewById(R.id.btn_privacy_policy).performClick();
        assertEquals("http://www.studio.example/p/privacy-policy.html", nextStartedActivity().getDataString());
        footer.findViewById(R.id.btn_menu_help).performClick();
        // In the help dialog, the negative button leads to a store search, not to dismissal alone.
        latestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://search?q=pub:Example+Studio", nextStartedActivity().getDataString());

        // A non-default size is stored first, so the reset is seen to bring it back to 2 (MEDIUM).
        prefs().edit().putInt("fontSize", 4).commit();
        footer.findViewById(R.id.btn_menu_reset_setting).performClick();
        latestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, prefs().getInt("fontSize", -1));
    }

    @Test
    public void positionAndSettingsAreSavedOnPauseAndBackForContinueReading() {
        ReaderActivity activity = open(1, 1, 0, XLARGE, 2);
        swipeForward(activity);
        // Pausing stores the page index, the font size and, under "layout", the colour mode (here
        // 1, 4 and 2).
        controller.pause();
        assertEquals(1, prefs().getInt("page", -1));
        assertEquals(4, prefs().getInt("fontSize", -1));
        assertEquals(2, prefs().getInt("layout", -1));
        // Resumed so the next swipe reaches a running activity.
        controller.resume();

        // From the last page of chapter 1, this goes to page 0 of chapter 2. Back then saves that
        // position for continue reading and finishes.
        swipeForward(activity);
        activity.onBackPressed();
        assertEquals(1, prefs().getInt("section", -1));
        assertEquals(2, prefs().getInt("chapter", -1));
        assertEquals(0, prefs().getInt("page", -1));
        assertTrue(activity.isFinishing());
    }
}
