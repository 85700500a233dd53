/*
 * Robolectric tests drive LaunchActivity through its launch, drawer, menu, dialogs and start-up
 * extras. Results are checked in three places: shared preferences, the queue of started intents
 * and the latest alert dialog. Each test seeds preferences before launching because the activity
 * reads them while it is created.
 */
package com.apps.hindi.india.history;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.hindi.india.history.data.MenuData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.apps.hindi.india.history.AppTestSupport.idle;
import static com.apps.hindi.india.history.AppTestSupport.latestAlertDialog;
import static com.apps.hindi.india.history.AppTestSupport.nextStartedActivity;
import static com.apps.hindi.india.history.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final String PACKAGE = "com.apps.hindi.india.history";
    /**
     * One promoted app in the shape the promotion preference holds: a JSON array with one object
     * whose fields are themselves JSON-encoded arrays of equal length, holding one name, package
     * id, empty image address, rating and download count.
     */
    private static final String PROMOTION = "[{\"promotionAppNames\":\"[\\\"Quiz\\\"]\",\"promotionAppIds\":\"[\\\"com.example.quiz\\\"]\","
            + "\"promotionImageURLs\":\"[\\\"\\\"]\",\"promotionAppRating\":\"[\\\"4\\\"]\",\"promotionAppDownloads\":\"[\\\"1K+\\\"]\"}]";

    private final MenuData menuData = new MenuData();

    @Before
    public void setUp() {
        // The executor override affects only tasks executed after it, so it must come before any
        // launch.
        AppTestSupport.runAsyncTasksAtOnce();
    }

    private static LaunchActivity launch(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when the test starts clicking.
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    private static LaunchActivity launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE));
    }

    private static void click(AlertDialog dialog, int button) {
        // An AlertDialog button sends its listener call as a message to the dialog's handler, so
        // the main looper must be idled before the listener has run.
        dialog.getButton(button).performClick();
        idle();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title or message into "null" instead of throwing, so a
        // failed compare still shows a readable value.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String header(LaunchActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_gridview_header_title)).getText().toString();
    }

    private static void assertReaderOpenedAt(int section, int chapter, int page, int fontSize, int mode, boolean landscape) {
        // Each call takes one intent off the started-activity queue, so the checks must follow the
        // order in which the test triggers the starts.
        Intent reader = nextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(section, reader.getIntExtra("currentSection", -1));
        assertEquals(chapter, reader.getIntExtra("currentChapter", -1));
        // totalChapters must equal the number of chapter titles MenuData lists for the 1-based
        // section; for section 3 that is the size of entry 2.
        assertEquals(new MenuData().getSubmenuTitles().get(section - 1).size(), reader.getIntExtra("totalChapters", -1));
        assertEquals(page, reader.getIntExtra("currentPageIndex", 0));
        assertEquals(fontSize, reader.getIntExtra("fontSize", -1));
        assertEquals(mode, reader.getIntExtra("readingMode", -1));
        // The default is the opposite of the expected value, so a missing orientation extra fails
        // instead of passing by chance.
        assertEquals(landscape, reader.getBooleanExtra("screenOrientation", !landscape));
    }

    private static void assertViewStarted(String uri) {
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void startShowsTheActionBarAndTheDrawerOfAllSectionsOpenOnlyOnTheFirstLaunch() {
        // Section 3, chapter 2 should mark child 1 of group 2 in the drawer.
        prefs().edit().putInt("section", 3).putInt("chapter", 2).commit();
        LaunchActivity activity = launch();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
        assertTrue(((ReaderApplication) activity.getApplication()).hasAppOpenedOnce());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exp_list_view);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(41, adapter.getGroupCount());
        for (int i = 0; i < 41; i++) {
            assertEquals(menuData.getMenuTitles().get(i), adapter.getGroup(i));
            assertEquals(menuData.getSubmenuTitles().get(i).size(), adapter.getChildrenCount(i));
        }
        // Building child views directly checks the selected flag the adapter sets, whatever is on
        // screen.
        assertTrue(adapter.getChildView(2, 1, false, null, list).isSelected());
        assertFalse(adapter.getChildView(2, 0, false, null, list).isSelected());
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(View.GONE, list.findViewById(R.id.btn_menu_navigation_home).getVisibility());
        assertEquals("Our Popular Apps & Games", header(activity));

        // A second launch in the same process finds the drawer closed, because the first launch
        // recorded that the app was opened.
        assertFalse(((DrawerLayout) launch().findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void ratingCounterPromptsOnTheThirdCountedOpenOfAVersionUntilRatedOrDenied() {
        ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
        // The stored rated answer is there to show that the first counted open of a new version
        // clears it.
        prefs().edit().putBoolean("RATEUS_HAS_USER_RATED", true).commit();

        // A new version clears the earlier answers and counts this open as the first.
        assertFalse(application.canRatingNowShown());
        assertEquals(1, application.getTotalTimesOpened());
        assertFalse(prefs().getBoolean("RATEUS_HAS_USER_RATED", true));
        assertFalse(application.canRatingNowShown());
        assertEquals(2, application.getTotalTimesOpened());
        // Traced: the first two opens return false and count 1 and 2; the third returns true and
        // resets the count to 0.
        assertTrue(application.canRatingNowShown());
        assertEquals(0, application.getTotalTimesOpened());

        // With a denial recorded, the count still rises from 5 to 6, but no prompt is allowed.
        application.setTotalTimesOpened(5);
        application.setUserDenied();
        assertFalse(application.canRatingNowShown());
        assertEquals(6, application.getTotalTimesOpened());
    }

    @Test
    public void ratePromptButtonsOpenTheStoreOrRecordTheAnswer() {
        ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
        // A stored version and a count of 2 make this launch the third counted open, which shows
        // the rate prompt.
        prefs().edit().putInt("GAME_CURRENT_VERSION_NO", 1).putInt("RATEUS_TOTAL_TIMES_OPENED", 2).commit();
        launch();
        AlertDialog prompt = latestAlertDialog();
        assertEquals("Please help us to improve!", title(prompt));
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertViewStarted("market://details?id=" + PACKAGE);
        assertTrue(prefs().getBoolean("RATEUS_HAS_USER_RATED", false));

        // Each round clears the answer flag and resets the count so the next launch prompts again.
        prefs().edit().putBoolean("RATEUS_HAS_USER_RATED", false).putInt("RATEUS_TOTAL_TIMES_OPENED", 2).commit();
        launch();
        click(latestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("RATEUS_HAS_USER_DENIED", false));

        prefs().edit().putBoolean("RATEUS_HAS_USER_DENIED", false).putInt("RATEUS_TOTAL_TIMES_OPENED", 2).commit();
        launch();
        // The count is set to 4 first, so its return to 0 shows that the neutral button resets it.
        application.setTotalTimesOpened(4);
        click(latestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, application.getTotalTimesOpened());
    }

    @Test
    public void drawerChapterOpensTheReaderThereWithTheSavedSettings() {
        // Stored fontSize 3, layout 2 and orientation true must reach the reader as its fontSize,
        // readingMode and screenOrientation extras.
        prefs().edit().putInt("fontSize", 3).putInt("layout", 2).putBoolean("orientation", true).commit();
        ExpandableListView list = (ExpandableListView) launch().findViewById(R.id.exp_list_view);
        // getFlatListPosition finds a child only while its group is expanded; child 1 of group 2
        // is section 3, chapter 2.
        list.expandGroup(2);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);

        assertReaderOpenedAt(3, 2, 0, 3, 2, true);
    }

    @Test
    public void titleImageAndLastReadOpenTheReaderAtTheSavedPage() {
        prefs().edit().putInt("section", 4).putInt("chapter", 3).putInt("page", 5)
                .putInt("fontSize", 1).putInt("layout", 0).putBoolean("orientation", true).commit();
        LaunchActivity activity = launch();
        // A header inflated with the activity's inflater is clicked instead of the drawer's own;
        // it must open the same saved position as the title image.
        View header = activity.getLayoutInflater().inflate(R.layout.layout_navigation_header, null);

        activity.findViewById(R.id.title_image).performClick();
        assertReaderOpenedAt(4, 3, 5, 1, 0, true);
        header.findViewById(R.id.btn_menu_navigation_last_read).performClick();
        assertReaderOpenedAt(4, 3, 5, 1, 0, true);
    }

    @Test
    public void bookmarksOfSevenAndEightFieldsAreListedOpenedAndDeleted() {
        // Two bookmarks, each starting with "~~". The field order, as the assertions bear out, is
        // section, chapter, page, mode, font size, a zero, page text, then an optional landscape
        // flag. So the first bookmark (seven fields) opens at section 2, chapter 3, page 4, mode
        // 1, font 2 in portrait, and the second (eight fields) opens in landscape.
        prefs().edit().putString("favoritePage", "~~2~3~4~1~2~0~first page text~~5~1~0~3~4~0~second page text~true").commit();
        LaunchActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);

        GridView grid = (GridView) activity.findViewById(R.id.gridView_home);
        assertEquals("Bookmarks", header(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.title_image).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(menuData.getMenuTitles().get(1), ((TextView) row.findViewById(R.id.sectionTitle)).getText().toString());
        assertEquals(menuData.getSubmenuTitles().get(1).get(2), ((TextView) row.findViewById(R.id.chapterTitle)).getText().toString());
        assertEquals("first page text", ((TextView) row.findViewById(R.id.pageContent)).getText().toString());
        // The page is shown 1-based: stored page 4 is displayed as 5.
        assertEquals("5", ((TextView) row.findViewById(R.id.pageNo)).getText().toString());
        // Mode 1 draws the row on black with white text.
        assertEquals(Color.BLACK, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.pageNo)).getCurrentTextColor());

        // Clicking a bookmark asks first; the positive button opens the reader with that
        // bookmark's own settings, not the stored ones.
        grid.performItemClick(null, 1, 1);
        AlertDialog choice = latestAlertDialog();
        assertEquals("Bookmarks!", title(choice));
        click(choice, AlertDialog.BUTTON_POSITIVE);
        assertReaderOpenedAt(5, 1, 0, 4, 3, true);
        grid.performItemClick(null, 0, 0);
        click(latestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertReaderOpenedAt(2, 3, 4, 2, 1, false);

        grid.performItemClick(null, 0, 0);
        // The negative button deletes the bookmark: the stored string loses the first bookmark
        // together with its separator, and the grid shrinks to one item.
        click(latestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("~~5~1~0~3~4~0~second page text~true", prefs().getString("favoritePage", null));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void bookmarkExtraWithNoBookmarksSaysThereAreNone() {
        // With no favoritePage stored, the SHOW_BOOKMARK extra leads to an information dialog.
        launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("SHOW_BOOKMARK", true));
        assertEquals("Currently you don't have any bookmarks.", message(latestAlertDialog()));
    }

    @Test
    public void settingsDialogSavesTheChosenFontModeAndOrientation() {
        // A stored page 7 shows that saving settings also returns the saved page to 0.
        prefs().edit().putInt("page", 7).commit();
        LaunchActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        AlertDialog dialog = latestAlertDialog();
        Spinner font = (Spinner) dialog.findViewById(R.id.dialog_spinner_font);
        // With nothing stored, the spinners open at font 2 and mode 1, the same defaults the reset
        // test restores.
        assertEquals(2, font.getSelectedItemPosition());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.dialog_spinner_mode)).getSelectedItemPosition());
        // Spinner positions are saved as the values themselves: font 4 and mode 3 read back as 4
        // and 3, and orientation position 1 reads back as true.
        font.setSelection(4);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_mode)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_orientation)).setSelection(1);
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals(4, prefs().getInt("fontSize", -1));
        assertEquals(3, prefs().getInt("layout", -1));
        assertTrue(prefs().getBoolean("orientation", false));
        assertEquals(0, prefs().getInt("page", -1));
    }

    @Test
    public void resetSettingsAsksThenRestoresTheDefaults() {
        prefs().edit().putInt("chapter", 5).putInt("page", 3).putInt("fontSize", 4).putInt("layout", 3)
                .putBoolean("orientation", true).commit();
        LaunchActivity activity = launch();
        activity.getLayoutInflater().inflate(R.layout.layout_navigation_footer, null).findViewById(R.id.btn_menu_reset_setting).performClick();
        AlertDialog confirm = latestAlertDialog();
        // Declining leaves everything as stored; font size 4 stands for the rest.
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, prefs().getInt("fontSize", -1));

        activity.getLayoutInflater().inflate(R.layout.layout_navigation_footer, null).findViewById(R.id.btn_menu_reset_setting).performClick();
        click(latestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // After the reset the defaults are chapter 1, page 0, font 2, layout 1 and portrait,
        // followed by a confirmation dialog.
        assertEquals(1, prefs().getInt("chapter", -1));
        assertEquals(0, prefs().getInt("page", -1));
        assertEquals(2, prefs().getInt("fontSize", -1));
        assertEquals(1, prefs().getInt("layout", -1));
        assertFalse(prefs().getBoolean("orientation", true));
        assertEquals("Setting have been successfully reset to default.", message(latestAlertDialog()));
    }

    @Test
    public void outsideLinksAndTheHelpDialogStartTheirIntents() {
        LaunchActivity activity = launch();
        // The buttons of a freshly inflated footer are clicked; each click starts one intent,
        // checked in order.
        View footer = activity.getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);
        footer.findViewById(R.id.btn_menu_navigation_rate).performClick();
        assertViewStarted("market://details?id=" + PACKAGE);
        footer.findViewById(R.id.btn_menu_navigation_more_apps).performClick();
        assertViewStarted("market://search?q=pub:Example+Studio");
        footer.findViewById(R.id.btn_menu_navigation_facebook).performClick();
        assertViewStarted("https://www.facebook.com/example-studio");
        footer.findViewById(R.id.btn_privacy_policy).performClick();
        assertViewStarted("http://www.reader-studio.example/p/privacy-policy.html");
        footer.findViewById(R.id.btn_menu_navigation_mail).performClick();
        // Mail uses ACTION_SENDTO, with the address as the scheme-specific part of the data URI.
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@reader-studio.example", mail.getData().getSchemeSpecificPart());

        // The help dialog's buttons lead to the same targets as the footer: positive to the store
        // page, negative to the publisher search, neutral to mail.
        footer.findViewById(R.id.btn_menu_help).performClick();
        click(latestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertViewStarted("market://details?id=" + PACKAGE);
        footer.findViewById(R.id.btn_menu_help).performClick();
        click(latestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertViewStarted("market://search?q=pub:Example+Studio");
        footer.findViewById(R.id.btn_menu_help).performClick();
        click(latestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_SENDTO, nextStartedActivity().getAction());
    }

    @Test
    public void backFromBookmarksReturnsToThePromotedAppsAndLaunchLinksOpen() {
        prefs().edit().putString("app_promotion_data", PROMOTION).putString("favoritePage", "~~1~1~0~0~2~0~text").commit();
        LaunchActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertEquals("Bookmarks", header(activity));

        // Back from the bookmark grid restores the promoted-app grid, its header and the title
        // image without finishing the activity.
        activity.onBackPressed();
        assertEquals("Our Popular Apps & Games", header(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_image).getVisibility());
        assertEquals("Quiz", ((GridView) activity.findViewById(R.id.gridView_home)).getAdapter().getItem(0));
        assertFalse(activity.isFinishing());

        // Drops any intent started so far, so the next check sees only the one from the app_url
        // launch.
        nextStartedActivity();
        // An app_url extra opens that package's store page; an http_url extra opens the address as
        // given.
        launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("app_url", "com.example.quiz"));
        assertViewStarted("market://details?id=com.example.quiz");
        launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("http_url", "http://example.com/news"));
        assertViewStarted("http://example.com/news");
    }

    @Test
    public void searchListsTheChaptersHoldingTheWordAndOpensOne() {
        LaunchActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = latestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_search_text)).setText("नौसेना");
        dialog.findViewById(R.id.btn_perform_search).performClick();
        idle();

        assertEquals("Search results for \"नौसेना\"", header(activity));
        GridView grid = (GridView) activity.findViewById(R.id.gridView_home);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("हिस्सा 41", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("भारतीय नौसेना", ((TextView) cell.findViewById(android.R.id.text2)).getText().toString());
        grid.performItemClick(null, 0, 0);
        // With nothing stored, a search hit opens at page 0 with font 2 and mode 1 in portrait.
        assertReaderOpenedAt(41, 1, 0, 2, 1, false);
    }

    @Test
    public void searchWithUnderFourCharactersOrNoHitShowsItsDialog() {
        LaunchActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("SHOW_SEARCH", true));
        AlertDialog dialog = latestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_search_text)).setText("क्रिकेट");
        dialog.findViewById(R.id.btn_perform_search).performClick();
        idle();
        assertEquals("Results not found!", title(latestAlertDialog()));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        dialog = latestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_search_text)).setText("युद");
        dialog.findViewById(R.id.btn_perform_search).performClick();
        idle();
        assertEquals("Please search with words having at least 4 Hindi characters...", message(latestAlertDialog()));
        assertNull(nextStartedActivity());
    }
}
