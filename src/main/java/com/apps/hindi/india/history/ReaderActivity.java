/*
 * Shows one chapter of a paginated book at a time by flipping between two PaperView pages inside a
 * ViewAnimator. Launch extras give the starting section, chapter, page, font size, colour mode and
 * orientation. onCreate turns these into font metrics and builds one PageRenderingEngine that both
 * views share. A BMLLoader task then parses the chapter into chapterVO in the background, and
 * setPageToPaperView draws it. Touches on the animator turn pages or toggle a sliding menu bar,
 * and crossing a chapter edge reloads through BMLLoader while the drawer's chapter list is kept in
 * step. Position and settings are written to SharedPreferences on pause and back, and bookmarks
 * are added to one delimited string.
 */
package com.apps.hindi.india.history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.apps.hindi.india.history.data.MenuData;
import com.apps.hindi.india.history.util.ExpandableListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.whiture.apps.reader.data.ChapterVO;
import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.PageVO;
import com.whiture.apps.reader.engines.PageRenderingEngine;
import com.whiture.apps.reader.utils.BookMLReader;
import com.whiture.apps.reader.view.PaperView;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for page touches, dialog buttons, menu animations, the two settings
 * spinners and the bookmark button, so several callbacks below are called by the framework rather
 * than by this class.
 */
@SuppressWarnings("deprecation")
public class ReaderActivity extends AppCompatActivity implements View.OnTouchListener, DialogInterface.OnClickListener, Animator.AnimatorListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by both paper views. It is rebuilt on rotation, and colour and font changes are
     * pushed into it rather than rebuilding it.
     */
    private PageRenderingEngine renderingEngine;
    private Paint paint;
    /**
     * Holds the two PaperView children. The displayed child alternates between 0 and 1, and the
     * next page is always drawn into the hidden one.
     */
    private ViewAnimator viewAnimator;
    private PaperView paperViewLeft;
    private PaperView paperViewRight;
    private LinearLayout menuBarLayout;
    private View navigationFooterLayout;
    private View navigationHeaderLayout;
    private ReaderApplication readerApplication;
    private ProgressDialog dialog;
    /**
     * Section and chapter numbers start at 1, matching the bml file names and the drawer adapter.
     * Page numbers start at 0 and index chapterVO's page list.
     */
    private int currentSectionIndex;
    private int currentChapterIndex;
    private int currentPageIndex;
    /**
     * Number of chapters in the current section. postMoveNextPage compares currentChapterIndex
     * with it to find the last chapter, so it must be refreshed whenever the section changes.
     */
    private int totalChapters;
    /**
     * Body text size in pixels, set by setFontMetrics. The other font sizes and the line spacing
     * are fixed multiples of it.
     */
    private int fontSize;
    private float lineSpacing;
    private float pageHeadingFontSize;
    private float headerFontSize;
    private float titleFontSize;
    /**
     * Page area used for layout. In landscape the metrics read in onCreate are swapped into these
     * fields.
     */
    private float screenWidth;
    private float screenHeight;
    /**
     * Spinner position from 0 to 4, not a size. getFontSizeInSp maps it to a size.
     */
    private int currentFontSize;
    /**
     * Colour mode: 0 day, 1 night, 2 sepia, 3 wood. The same numbering is used by the spinner, the
     * preferences and bookmarks.
     */
    private int currentReadingMode;

    private boolean isMenuShown;
    /**
     * True only until the first chapter load finishes, so the page index from the launch intent is
     * used once. Later loads choose the first or last page instead.
     */
    private boolean isPageInitiatedFromIntent;
    /**
     * Set when stepping back into the previous chapter, so the reloaded chapter opens on its last
     * page. setPageToPaperView clears it after use.
     */
    private boolean isSetCurrentPageToLastPage;

    /**
     * Written by BMLLoader on its background thread and read on the UI thread after onPostExecute.
     * It is null until a load succeeds, and a failed load leaves the previous chapter in place.
     */
    private ChapterVO chapterVO;

    private DrawerLayout drawer;

    private MenuData menuData;
    private ExpandableListAdapter listAdapter;
    private ExpandableListView menuDataListView;
    /**
     * Seek bar value from 0 to 255. 0 means the user has not chosen a value yet, so the tools
     * dialog shows the system brightness instead.
     */
    private int brightnessProgress = 0;
    /**
     * Group index currently expanded in the drawer list, or -1 if none. It lets the list close the
     * old section when another opens.
     */
    private int lastExpandedPosition = -1;
    private float scrollThreshold = 0;
    private float touchThreshold = 0;
    /**
     * Position of the last ACTION_DOWN, kept until the matching ACTION_UP to measure the swipe.
     */
    private float mDownX = 1, mDownY = 0;
    /**
     * Height in pixels reserved for the banner ad. BMLLoader subtracts a multiple of it from the
     * page height.
     */
    private int adHeight = 0;
    private boolean isScreenLandscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.layout_reader);

        // Runs before the chapter load because the load reads adHeight to size pages.
        initializeAds();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        readerApplication = (ReaderApplication) getApplication();

        isMenuShown = false;
        isSetCurrentPageToLastPage = false;
        isPageInitiatedFromIntent = true;

        viewAnimator = (ViewAnimator) findViewById(R.id.bookPageAnimator);
        viewAnimator.setOnTouchListener(this);

        menuBarLayout = (LinearLayout) findViewById(R.id.menuBar);

        paperViewLeft = (PaperView) findViewById(R.id.leftView);
        paperViewRight = (PaperView) findViewById(R.id.rightView);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The orientation comes from the launch extras, not the device. The same flag is later
        // saved and stored in bookmarks.
        isScreenLandscape = getIntent().getBooleanExtra("screenOrientation", false);

        // The swap assumes the metrics still describe a portrait display, so in landscape the long
        // side becomes screenWidth.
        if (isScreenLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenHeight = metrics.widthPixels;
            screenWidth = metrics.heightPixels;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        }

        // On a 1080 px wide page, a horizontal move over 183.6 px is a swipe and one under 43.2 px
        // is a tap. Anything between counts as a side tap.
        scrollThreshold = screenWidth * 0.17f;
        touchThreshold = screenWidth * 0.04f;

        // Defaults put the reader at section 1, chapter 1, first page if an extra is missing.
        totalChapters = getIntent().getIntExtra("totalChapters", 1);
        currentSectionIndex = getIntent().getIntExtra("currentSection", 1);
        currentChapterIndex = getIntent().getIntExtra("currentChapter", 1);
        currentPageIndex = getIntent().getIntExtra("currentPageIndex", 0);

        paint = new Paint();
        paint.setAntiAlias(true);

        // Defaults to spinner position 2, the medium size.
        currentFontSize = getIntent().getIntExtra("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX);

        // Must run before initializeReaderEngine, which passes the derived sizes into the engine
        // constructor.
        setFontMetrics(getFontSizeInSp(currentFontSize));

        currentReadingMode = getIntent().getIntExtra("readingMode", 0);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading!... Please Wait For A Moment!...");

        menuData = new MenuData();

        // The engine must exist before the chapter loads and before setReaderMode, which pushes
        // colours into it.
        initializeReaderEngine();

        initializeChapter();

        // Saves at once so the last-read entry matches the position this activity was opened at.
        savePagePreferences();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(ReaderActivity.this, drawer,
                R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(drawerToggle);

        // Also recomputes totalChapters from MenuData for currentSectionIndex, replacing the value
        // from the extra.
        setChaptersList();

        // On later launches the menu bar slides in and hides itself. On the first launch,
        // hideProgress starts the guided tour after the first load instead.
        if (readerApplication.hasShownGesturesHelp()) {
            showMenu(0, true);
        }
    }

    /**
     * Builds a new engine from the current metrics and screen size and gives it to both views. It
     * is called from onCreate and again after rotation.
     */
    private void initializeReaderEngine() {

        // Arguments are positional. The 0.94 × width text width matches the width BMLLoader passes
        // to loadChapter, so line wrapping at load time and drawing agree. On a 1080 px width this
        // is 1015.2 px.
        renderingEngine = new PageRenderingEngine(
                paint,
                lineSpacing,
                titleFontSize,
                headerFontSize,
                fontSize,
                pageHeadingFontSize,
                0.94f * screenWidth,
                Color.BLACK,
                Color.GRAY,
                0.03f * screenWidth,
                0.0f,
                readerApplication.isImgsExist());

        paperViewLeft.setRenderingEngine(renderingEngine);
        paperViewRight.setRenderingEngine(renderingEngine);

        // A new engine starts with the constructor colours, so the current mode is applied again.
        setReaderMode();
    }

    /**
     * Removes the title and background and pins the dialog to the top edge at the given horizontal
     * side. It must be called after create() and before show().
     */
    private void setDialogPosition(AlertDialog alertDialog, int gravity) {
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = gravity | Gravity.TOP;
    }

    /**
     * First step of the guided tour. It shows the menu bar so the hint points at visible buttons.
     * Cancelling this dialog opens the drawer hint, and cancelling that one shows MenuHelpDialog.
     */
    private void showMenuGuideScreen() {

        showMenu(0, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View tourLayout = getLayoutInflater().inflate(R.layout.layout_tour_dialog_right, null);
        builder.setView(tourLayout);
        TextView txt_tour_dialog = (TextView) tourLayout.findViewById(R.id.txt_tour_dialog);
        txt_tour_dialog.setText("Change font size, font style, theme, brightness here.");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
                showDrawerGuideScreen();
            }
        });

        AlertDialog alertDialog = builder.create();
        setDialogPosition(alertDialog, Gravity.RIGHT);
        alertDialog.show();
    }

    private void showDrawerGuideScreen() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View tourLayout = getLayoutInflater().inflate(R.layout.layout_tour_dialog_left, null);
        builder.setView(tourLayout);
        TextView txt_tour_dialog = (TextView) tourLayout.findViewById(R.id.txt_tour_dialog);
        txt_tour_dialog.setText("Select Bookmarks, Reset Settings, Browse Chapters here.");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
                // The tour ends here, so the menu bar opened by showMenuGuideScreen is slid away
                // before the help dialog.
                hideMenu(0);
                MenuHelpDialog helpDialog = new MenuHelpDialog(ReaderActivity.this);
                helpDialog.show();
            }
        });

        AlertDialog alertDialog = builder.create();
        setDialogPosition(alertDialog, Gravity.LEFT);
        alertDialog.show();
    }

    /**
     * Applies the new orientation, rebuilds the engine for the new size and reloads the chapter so
     * pages are split again. Because the load is not the first one, the reader lands on the
     * chapter's first page.
     */
    private void setScreenOrientation() {

        if (isScreenLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // As in onCreate, the metrics still describe the display before the turn, so width and
        // height are swapped.
        screenHeight = metrics.widthPixels;
        screenWidth = metrics.heightPixels;

        initializeReaderEngine();
        initializeChapter();
        hideMenu(0);
    }

    /**
     * Click handler for the menu bar buttons, wired by id.
     */
    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_navigation_drawer:
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.btn_menu_bookmark:
                // Reuses the View.OnClickListener bookmark handler. That handler never reads its
                // view argument, so passing null works.
                onClick(null);
                break;
            case R.id.btn_menu_rotate:

                // Flips based on the orientation this activity last requested, then
                // setScreenOrientation does the actual change.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    isScreenLandscape = false;
                } else {
                    isScreenLandscape = true;
                }

                setScreenOrientation();

                break;
            case R.id.btn_menu_reading_tools:
                displayReadingToolsUI();
                break;
        }
    }

    /**
     * Leaves fullscreen so the status bar shows, then slides the bar to translationY 0 over 250 ms
     * after startDelay. With autoRemove the bar hides again 750 ms after it arrives.
     */
    private void showMenu(long startDelay, final boolean autoRemove) {

        Log.d("WHILOGS", "Showing menu!..");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", 0);
        animator.addListener(this);
        animator.setStartDelay(startDelay);
        animator.setDuration(250);
        animator.start();

        // This listener is added after start(), but it still receives the end callback because the
        // animation ends later on the UI thread.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoRemove) {
                    hideMenu(750);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Set at once, before the animation runs, so a tap during the slide sees the menu as
        // shown.
        isMenuShown = true;
    }

    private void hideMenu(long startDelay) {

        Log.d("WHILOGS", "Hiding menu!..");

        // Slides the bar up by its own height, which moves it fully off screen. The flag below
        // flips at once even though the slide may still be pending.
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", -menuBarLayout.getHeight());
        animator.addListener(this);
        animator.setStartDelay(startDelay);
        animator.setDuration(250);
        animator.start();
        isMenuShown = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void initializeAds() {
        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView adView = (AdView) findViewById(R.id.ad_banner_page);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The reserved height comes from the SMART_BANNER size for this device, not from the
        // loaded ad. It is known before the ad arrives.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        adView.loadAd(adRequest);
    }

    /**
     * On API 23 and up, this applies brightnessProgress to this window only when write-settings
     * access is granted. Otherwise it opens the system screen to grant it. Below API 23 it does
     * nothing.
     */
    private void getBrightnessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Maps the 0–255 seek value to the window's 0.0–1.0 range. For example, 128 gives
                // about 0.50.
                lp.screenBrightness = brightnessProgress / 255.0f;
                getWindow().setAttributes(lp);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Turns the stored mode number into a LAYOUT without refreshing the views, since no page may
     * be drawn yet. Numbers outside 0–3 leave the colours unchanged.
     */
    private void setReaderMode() {

        switch (currentReadingMode) {
            case 0:
                setMode(LAYOUT.DAY, false);
                break;
            case 1:
                setMode(LAYOUT.NIGHT, false);
                break;
            case 2:
                setMode(LAYOUT.SEPIA, false);
                break;
            case 3:
                setMode(LAYOUT.WOOD, false);
                break;
        }

    }

    /**
     * WOOD is declared before SEPIA, so the enum order does not match the mode numbers. Convert
     * only through the explicit switches, never through ordinal().
     */
    private enum LAYOUT {
        DAY, NIGHT, WOOD, SEPIA
    }

    /**
     * Logs a SELECT_CONTENT analytics event with the given label as the content type.
     */
    private void sendFirebaseEvent(String category) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * These keys are read back by the last-read case in navigationMenuOnClick. apply() writes
     * asynchronously, so the call returns without waiting for the disk.
     */
    private void savePagePreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("WHITURE_READER_APP", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("section", currentSectionIndex);
        editor.putInt("chapter", currentChapterIndex);
        editor.putInt("page", currentPageIndex);
        editor.putInt("fontSize", currentFontSize);
        editor.putInt("layout", currentReadingMode);
        editor.putBoolean("orientation", isScreenLandscape);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        savePagePreferences();
        super.onBackPressed();
    }

    /**
     * Each load uses a new AsyncTask because one AsyncTask instance can be executed only once.
     */
    private void initializeChapter() {
        BMLLoader loader = new BMLLoader(this);
        loader.execute();
    }

    /**
     * Converts with the device density. For example, 18 at density 2.0 gives 36 px.
     */
    private int getFontSizeInPixel(int fontSizeInSp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSizeInSp, getResources().getDisplayMetrics());
    }

    /**
     * With fontSize 36 px, this gives line spacing 18, title 54, header 45 and page heading 27.
     */
    private void setFontMetrics(int inputFontSizeInSp) {
        fontSize = getFontSizeInPixel(inputFontSizeInSp);
        lineSpacing = fontSize * 0.5f;
        titleFontSize = fontSize * 1.5f;
        headerFontSize = fontSize * 1.25f;
        pageHeadingFontSize = fontSize * 0.75f;
    }

    /**
     * diffInXSwipe is down minus up, so a positive value means the finger moved left and the next
     * page opens. A middle-sized move is decided by which half of the animator the finger went
     * down on. Page-turn failures are caught and logged here.
     */
    private void handleTouchEvent(float diffInXSwipe, float diffInYSwipe, View view) {
        try {
            if (Math.abs(diffInXSwipe) > scrollThreshold) {
                if (diffInXSwipe > 0.0f) {
                    performRightClick();
                } else {
                    performLeftClick();
                }
            } else if (Math.abs(diffInXSwipe) < touchThreshold) {
                // A tap does nothing while the drawer is open, so closing the drawer does not also
                // toggle the menu.
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                    if (isMenuShown) {
                        hideMenu(0);
                    } else {
                        showMenu(0, false);
                    }
                }
            } else {
                if (mDownX <= viewAnimator.getWidth() / 2) {
                    performLeftClick();
                } else {
                    performRightClick();
                }
            }
        } catch (Exception exception) {
            Log.e("EXAMPLE READER V4", "ERROR", exception);
        }
    }

    /**
     * Always returns true so the animator keeps receiving the gesture and ACTION_UP arrives.
     * ACTION_CANCEL is handled like a lift, so an interrupted gesture can still turn a page.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchEvent(mDownX - motionEvent.getX(), mDownY - motionEvent.getY(), view);
                break;
        }
        return true;
    }

    /**
     * Builds the reading-tools dialog with spinners preset to the current mode and font position.
     * Selections go to onItemSelected, and brightness changes are applied when the user lets go of
     * the seek bar.
     */
    private void displayReadingToolsUI() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View controllerView = getLayoutInflater().inflate(R.layout.layout_dialog_menu, null);
        builder.setView(controllerView);

        Spinner spinner_mode = (Spinner) controllerView.findViewById(R.id.spinner_mode);
        spinner_mode.setSelection(currentReadingMode);
        spinner_mode.setOnItemSelectedListener(this);

        Spinner spinner_font_size = (Spinner) controllerView.findViewById(R.id.spinner_font_size);
        spinner_font_size.setSelection(currentFontSize);
        spinner_font_size.setOnItemSelectedListener(this);

        ((SeekBar) controllerView.findViewById(R.id.bar_dialog_menu_brightness)).setMax(255);

        // With no value chosen yet, the bar starts at the system brightness read from
        // Settings.System, or -1 if it is not found.
        if (brightnessProgress == 0) {
            int currentBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);

            ((SeekBar) controllerView.findViewById(R.id.bar_dialog_menu_brightness))
                    .setProgress(currentBrightnessValue);
        } else {
            ((SeekBar) controllerView.findViewById(R.id.bar_dialog_menu_brightness))
                    .setProgress(brightnessProgress);
        }

        ((SeekBar) controllerView.findViewById(R.id.bar_dialog_menu_brightness)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {
                brightnessProgress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Brightness is applied only when the drag ends, not on every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getBrightnessPermission();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Handles both spinners of the tools dialog and tells them apart by view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        switch (adapterView.getId()) {
            case R.id.spinner_font_size:
                // The spinner also reports its preset position when the dialog opens; only a new
                // size changes the pages.
                if (pos == currentFontSize) {
                    break;
                }
                currentFontSize = pos;

                // A new size changes how text splits into pages, so the engine gets new sizes and
                // the chapter is reloaded from its first page.
                setFontMetrics(getFontSizeInSp(pos));

                renderingEngine.setFontSizes(titleFontSize, headerFontSize, fontSize, pageHeadingFontSize);
                renderingEngine.setLineSpacing(lineSpacing);

                currentPageIndex = 0;
                initializeChapter();

                break;
            case R.id.spinner_mode:
                currentReadingMode = pos;

                // Positions use the same numbering as setReaderMode. Here the views are refreshed
                // at once because a page is already on screen.
                switch (pos) {
                    case 0:
                        setMode(LAYOUT.DAY, true);
                        sendFirebaseEvent("mode_day_page");
                        break;
                    case 1:
                        setMode(LAYOUT.NIGHT, true);
                        sendFirebaseEvent("mode_night_page");
                        break;
                    case 2:
                        setMode(LAYOUT.SEPIA, true);
                        sendFirebaseEvent("mode_sepia_page");
                        break;
                    case 3:
                        setMode(LAYOUT.WOOD, true);
                        sendFirebaseEvent("mode_modern_page");
                        break;
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Reads the size for a spinner position from a string resource and parses it as an int. It
     * logs an analytics event for positions 0–4, including the call from onCreate. Any other
     * position falls back to medium and logs nothing.
     */
    public int getFontSizeInSp(int pos) {
        int fontsizeValue;

        switch (pos) {
            case 0:
                sendFirebaseEvent("font_size_vsmall_page");
                fontsizeValue = Integer.parseInt(getResources().getString(R.string.font_size_vsmall));
                break;
            case 1:
                sendFirebaseEvent("font_size_small_page");
                fontsizeValue = Integer.parseInt(getResources().getString(R.string.font_size_small));
                break;
            case 2:
                sendFirebaseEvent("font_size_medium_page");
                fontsizeValue = Integer.parseInt(getResources().getString(R.string.font_size_medium));
                break;
            case 3:
                sendFirebaseEvent("font_size_large_page");
                fontsizeValue = Integer.parseInt(getResources().getString(R.string.font_size_large));
                break;
            case 4:
                sendFirebaseEvent("font_xlarge_page");
                fontsizeValue = Integer.parseInt(getResources().getString(R.string.font_size_xlarge));
                break;
            default:
                fontsizeValue = Integer.parseInt(getResources().getString(R.string.font_size_medium));
                break;

        }

        return fontsizeValue;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * Hides the menu if it is open, then moves forward. This is reached from both swipes and side
     * taps.
     */
    public void performRightClick() throws Exception {

        if (isMenuShown) {
            hideMenu(0);
        }

        postMoveNextPage();
    }

    public void performLeftClick() throws Exception {

        if (isMenuShown) {
            hideMenu(0);
        }

        postMovePrevPage();
    }

    /**
     * Within a chapter, this draws the previous page into the hidden child and flips to it. For
     * example, with child 0 shown, child 1 receives the page and becomes displayed. At page 0 it
     * crosses to the previous chapter or section, or shows a toast at the very start of the book.
     */
    public void postMovePrevPage() {

        if (currentPageIndex > 0) {
            currentPageIndex--;

            // The page must be set on the hidden view before setDisplayedChild, or the old content
            // would slide in.
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));

            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);

        } else if (currentSectionIndex == 1 && currentChapterIndex == 1) {
            Toast.makeText(this, "You are at beginning of the book", Toast.LENGTH_SHORT).show();
        } else {

            if (currentChapterIndex == 1) {
                currentSectionIndex--;
                // The previous section's last chapter number equals the size of its title list.
                // The section index minus 1 is the zero-based key.
                currentChapterIndex = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                currentPageIndex = 0;
                // The new chapter's page count is unknown until it loads, so this flag asks
                // setPageToPaperView to jump to the last page.
                isSetCurrentPageToLastPage = true;

                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                initializeChapter();

                // Drawer groups start at 0, so section N is group N - 1. Collapsing first keeps a
                // single section open.
                menuDataListView.collapseGroup(lastExpandedPosition);
                menuDataListView.expandGroup(currentSectionIndex - 1);
            } else {
                currentChapterIndex--;
                currentPageIndex = 0;
                isSetCurrentPageToLastPage = true;

                initializeChapter();
            }

            // Keeps the drawer's highlighted chapter matching the reader after any chapter change.
            listAdapter.setSectionIndex(currentSectionIndex);
            listAdapter.setChapterIndex(currentChapterIndex);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves forward one page. For example, with 5 pages and index 3 it goes to page 4. At index 4
     * it moves to the next chapter, or to chapter 1 of the next section. It shows a toast on the
     * last chapter of the last section.
     */
    public void postMoveNextPage() {

        if (chapterVO.getPages().size() - 1 > currentPageIndex) {
            currentPageIndex++;

            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));

            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);

        } else if (currentSectionIndex == menuData.getMenuTitles().size()
                && currentChapterIndex == totalChapters) {
            Toast.makeText(this, "You are at end of the book", Toast.LENGTH_SHORT).show();
        } else {

            if (currentChapterIndex < totalChapters) {
                currentChapterIndex++;
                currentPageIndex = 0;

                initializeChapter();
            } else {
                currentSectionIndex++;
                currentChapterIndex = 1;
                currentPageIndex = 0;

                // The new section's chapter count must be known before the next boundary check.
                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                initializeChapter();

                menuDataListView.collapseGroup(lastExpandedPosition);
                menuDataListView.expandGroup(currentSectionIndex - 1);
            }

            listAdapter.setSectionIndex(currentSectionIndex);
            listAdapter.setChapterIndex(currentChapterIndex);
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Fills the drawer from MenuData: section titles as groups and chapter titles as children,
     * with submenus keyed by zero-based section. It opens the current section and sets click and
     * expand handlers.
     */
    private void setChaptersList() {
        List<String> listDataHeader = menuData.getMenuTitles();
        HashMap<Integer, List<String>> listDataChild = menuData.getSubmenuTitles();
        totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();

        menuDataListView = (ExpandableListView) findViewById(R.id.exp_list_view);

        listAdapter = new ExpandableListAdapter(
                this,
                listDataHeader,
                listDataChild,
                currentSectionIndex,
                currentChapterIndex);

        menuDataListView.setAdapter(listAdapter);

        menuDataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // List positions start at 0 and are converted to the 1-based section and chapter
                // numbers.
                currentSectionIndex = groupPosition + 1;
                currentChapterIndex = childPosition + 1;
                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                initializeChapter();

                drawer.closeDrawers();

                listAdapter.setSectionIndex(currentSectionIndex);
                listAdapter.setChapterIndex(currentChapterIndex);
                listAdapter.notifyDataSetChanged();

                // On the first launch, hideProgress also runs the tour, so the menu is hidden here
                // only after the tour has been shown.
                if (readerApplication.hasShownGesturesHelp()) {
                    hideMenu(0);
                }

                return false;
            }
        });

        // Allows only one open section: expanding a group collapses the previously expanded one.
        menuDataListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    menuDataListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        menuDataListView.expandGroup(currentSectionIndex - 1);

        navigationHeaderLayout = getLayoutInflater().inflate(R.layout.layout_navigation_header, null);
        menuDataListView.addHeaderView(navigationHeaderLayout);

        navigationFooterLayout = getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);
        menuDataListView.addFooterView(navigationFooterLayout);
    }

    /**
     * Click handler for buttons in the drawer header and footer, wired by id.
     */
    public void navigationMenuOnClick(View view) {

        switch (view.getId()) {

            case R.id.btn_menu_help:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Please help us to improve!");
                builder.setMessage("Can you please help us by rating the app, "
                        + "or mail us your suggestions or download our other apps & games?");

                builder.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        sendFirebaseEvent("helpus_app_rating");

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });

                builder.setNeutralButton("Mail Us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        sendFirebaseEvent("helpus_mail");

                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "support@studio.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Reg: "
                                + getResources().getString(R.string.app_name) + " - Suggestions");
                        intent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        sendFirebaseEvent("helpus_more");

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                        startActivity(intent);
                    }
                });

                // Cancelling without choosing a button is logged too, so every outcome of the help
                // dialog is counted.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                break;

            case R.id.btn_menu_reset_setting:
                resetPreferences();
                break;

            case R.id.btn_privacy_policy:
                Intent privacyIntent = new Intent(android.content.Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse("http://www.studio.example/p/privacy-policy.html"));
                startActivity(privacyIntent);
                break;

            case R.id.btn_menu_navigation_home:

                Intent home = new Intent(this, LaunchActivity.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);

                break;

            case R.id.btn_menu_navigation_rate:

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

                break;

            case R.id.btn_menu_navigation_mail:

                Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@studio.example", null));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: "
                        + getResources().getString(R.string.app_name) + " - Suggestions");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                startActivity(mailIntent);

                break;

            case R.id.btn_menu_navigation_facebook:
                startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/Example-Studio-000000000000000"));
                break;

            case R.id.btn_menu_navigation_more_apps:

                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                startActivity(moreAppsIntent);

                break;

            // Reopens this activity from the saved position, using the same keys as
            // savePagePreferences. totalChapters is not stored, so it is recomputed from a fresh
            // MenuData.
            case R.id.btn_menu_navigation_last_read:

                Intent lastReadMenuIntent = new Intent(this, ReaderActivity.class);

                SharedPreferences sharedPreferences = getSharedPreferences("WHITURE_READER_APP", Context.MODE_PRIVATE);
                int lastReadSectionIndex = sharedPreferences.getInt("section", 1);

                lastReadMenuIntent.putExtra("currentSection", lastReadSectionIndex);
                lastReadMenuIntent.putExtra("totalChapters",
                        new MenuData().getSubmenuTitles().get(lastReadSectionIndex - 1).size());
                lastReadMenuIntent.putExtra("currentChapter", sharedPreferences.getInt("chapter", 1));
                lastReadMenuIntent.putExtra("currentPageIndex", sharedPreferences.getInt("page", 0));
                lastReadMenuIntent.putExtra("fontSize", sharedPreferences.getInt("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX));
                // The default mode here is 1, night, while onCreate defaults to 0, day, when the
                // extra is missing.
                lastReadMenuIntent.putExtra("readingMode", sharedPreferences.getInt("layout", AppConstants.DEFAULT_READ_MODE_INDEX));
                lastReadMenuIntent.putExtra("screenOrientation", sharedPreferences.getBoolean("orientation", false));

                startActivity(lastReadMenuIntent);
                break;

            // Bookmarks are listed by LaunchActivity, which receives this extra.
            case R.id.btn_menu_navigation_bookmark:
                Intent bookmarksIntent = new Intent(this, LaunchActivity.class);
                bookmarksIntent.putExtra("SHOW_BOOKMARK", true);
                startActivity(bookmarksIntent);
                break;

            case R.id.btn_menu_download_images:
                downloadImagesOption();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing LaunchActivity in the task, and the extra
     * tells it which action to run.
     */
    public void downloadImagesOption() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DOWNLOAD_IMAGES", true);
        startActivity(intent);
    }

    public void showSearchOption(View view) {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SHOW_SEARCH", true);
        startActivity(intent);
    }

    /**
     * If the named package is installed and enabled, the page address is wrapped in that app's own
     * scheme so it opens there. Otherwise, including when the package is not found, the plain
     * address opens.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Runs after each chapter load. It picks the page, draws it into paperViewLeft and makes child
     * 0 the displayed one so the drawn view is visible. If no chapter is loaded, nothing is drawn,
     * but the first-load flag is still cleared.
     */
    private void setPageToPaperView() {

        if (null != chapterVO) {

            // Only the first load keeps the page index from the intent. Later loads start on page
            // 0, or on the last page after a backward chapter step. For example, 12 pages gives
            // index 11.
            if (!isPageInitiatedFromIntent) {
                if (isSetCurrentPageToLastPage) {
                    currentPageIndex = chapterVO.getPages().size() - 1;
                    isSetCurrentPageToLastPage = false;
                } else {
                    currentPageIndex = 0;
                }
            }

            setPage(paperViewLeft);

            // Assumes paperViewLeft is child 0 of the animator. Since the page was drawn into it,
            // child 0 must be the one on screen.
            if (viewAnimator.getDisplayedChild() != 0) {
                viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
            }

            refreshViews();
        }

        if (isPageInitiatedFromIntent) {
            isPageInitiatedFromIntent = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("WHILOGS", "onResume called..");

        // The screen stays on while the reader is in front. onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        // Saving on every pause keeps the last-read position current even if the process is
        // killed.
        savePagePreferences();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void refreshViews() {
        paperViewLeft.invalidate();
        paperViewRight.invalidate();
    }

    /**
     * The current page index must be within chapterVO's page list. The view is given a 1-based
     * page number to display, so index 0 shows as 1.
     */
    private void setPage(PaperView paperView) {
        paperView.setTotalPages(chapterVO.getPages().size());
        paperView.setCurrentPage(currentPageIndex + 1);
        paperView.setPageVO(chapterVO.getPages().get(currentPageIndex));
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Adds a bookmark. Entries are joined by "~~", and each entry's fields are joined by "~":
     * section, chapter, page, mode, font position, a literal 0, a text snippet and the landscape
     * flag. Splitting the empty default yields one empty piece.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("WHITURE_READER_APP", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        String favoriteStr = sharedPreferences.getString("favoritePage", "");

        String[] favorites = favoriteStr.split("~~");

        // With ten entries after the empty first piece, each entry moves one slot toward the front,
        // dropping the oldest at index 1, and the new entry overwrites the last slot. Otherwise the
        // entry is appended with a leading separator.
        if (favorites.length > 10) {
            for (int i = 1; i < favorites.length - 1; i++) {
                favorites[i] = favorites[i + 1];
            }
            favorites[favorites.length - 1] = currentSectionIndex
                    + "~" + currentChapterIndex
                    + "~" + currentPageIndex
                    + "~" + currentReadingMode
                    + "~" + currentFontSize
                    + "~0"
                    + "~" + getFirstTwoLinesInPageContent()
                    + "~" + isScreenLandscape;

            favoriteStr = "";
            for (int i = 0; i < favorites.length; i++) {
                favoriteStr += "~~" + favorites[i];
            }

            // The empty first piece added one separator too many.
            favoriteStr = favoriteStr.substring(2);
        } else {
            favoriteStr += "~~" + currentSectionIndex
                    + "~" + currentChapterIndex
                    + "~" + currentPageIndex
                    + "~" + currentReadingMode
                    + "~" + currentFontSize
                    + "~0"
                    + "~" + getFirstTwoLinesInPageContent()
                    + "~" + isScreenLandscape;
        }

        editor.putString("favoritePage", favoriteStr);
        editor.apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bookmarks");
        builder.setMessage("The page has been added to your favorites list.");

        builder.setPositiveButton("OK", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        sendFirebaseEvent("bookmark_add");
    }

    /**
     * Asks for confirmation, then writes default chapter, page, font, mode and orientation with
     * commit(), which writes synchronously. The section key is not touched.
     */
    private void resetPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset Page Settings");
        builder.setMessage("Do you want to reset the settings to default?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                SharedPreferences sharedPreferences = getSharedPreferences("WHITURE_READER_APP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt("chapter", 1);
                editor.putInt("page", 0);
                editor.putInt("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX);
                editor.putInt("layout", AppConstants.DEFAULT_READ_MODE_INDEX);
                editor.putBoolean("orientation", false);
                editor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(ReaderActivity.this);
                builder.setMessage("Setting has been successfully reseted to default.");
                builder.setPositiveButton("OK", null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        builder.setNegativeButton("NO", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Joins the scripts of the current page's PARAGRAPH commands and stops once the total length
     * passes 256. For example, paragraphs of 200 and 100 characters return all 300. The result can
     * be longer than 256 or empty.
     */
    private String getFirstTwoLinesInPageContent() {
        List<CommandVO> commands = chapterVO.getPages().get(currentPageIndex).getCommands();
        String textToStore = "";

        for (int i = 0; i < commands.size(); i++) {
            CommandVO command = commands.get(i);

            if (command.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH) {
                textToStore += command.script;
                if (textToStore.length() > (128 * 2)) {
                    return textToStore;
                }
            }
        }

        return textToStore;
    }

    /**
     * Posts to the UI thread because onPreExecute may be reached from other call sites, and the
     * dialog must be touched on the UI thread.
     */
    private void showProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void hideProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismiss() can throw IllegalArgumentException if the dialog's window is already
                // detached, for example after the activity is gone, so that case is ignored.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException ignored) {
                }

                // The flag is recorded before the tour starts, so the tour runs only once, after
                // the first finished load.
                if (!readerApplication.hasShownGesturesHelp()) {
                    readerApplication.userHadShownGesturesHelp();

                    showMenuGuideScreen();
                }
            }
        });
    }

    /**
     * Sets the root background and the engine's two text colours for the mode. Views are redrawn
     * only when asked, because at startup no page has been set yet.
     */
    private void setMode(LAYOUT mode, final boolean refreshViews) {
        switch (mode) {
            case DAY:
                RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
                rootLayout.setBackgroundColor(Color.WHITE);
                renderingEngine.setFontColor(Color.BLACK, Color.GRAY);
                break;

            case NIGHT:
                rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
                rootLayout.setBackgroundColor(Color.BLACK);
                renderingEngine.setFontColor(Color.WHITE, Color.GRAY);
                break;

            case SEPIA:
                rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
                rootLayout.setBackgroundColor(Color.argb(255, 233, 216, 188));
                renderingEngine.setFontColor(Color.argb(255, 89, 65, 43), Color.BLACK);
                break;

            case WOOD:
                rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
                rootLayout.setBackgroundResource(R.drawable.wood_layout);
                renderingEngine.setFontColor(Color.WHITE, Color.WHITE);
                break;
        }

        if (refreshViews)
            refreshViews();
    }

    /**
     * Loads one chapter off the UI thread. The progress dialog shows before the load, and the page
     * is drawn after it on the UI thread. It reads the activity's current section, chapter and
     * metrics when it runs, so those must be set before execute().
     */
    private class BMLLoader extends AsyncTask<String, Void, Boolean> {

        private Context mContext;

        public BMLLoader(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            BookMLReader bookMlReader = new BookMLReader();
            // Each section is its own asset file, part1.bml, part2.bml and so on, so the 1-based
            // section number selects the file.
            bookMlReader.init("bml/part" + currentSectionIndex + ".bml");

            try {
                // The page box is 94% of the width by the height minus 1.33 × the ad height. For
                // example, 1080 × 1920 with a 150 px ad gives 1015.2 × 1720.5. Pages split here
                // must match the engine's text width.
                chapterVO = bookMlReader.loadChapter(
                        currentChapterIndex,
                        mContext.getAssets(),
                        paint,
                        screenWidth * 0.94f,
                        screenHeight - (adHeight * 1.33f),
                        titleFontSize, headerFontSize,
                        fontSize,
                        pageHeadingFontSize,
                        lineSpacing,
                        readerApplication.getContentPath() + "/",
                        false
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value is never used. Success shows only as a new chapterVO.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Hides the progress dialog first so the first-run tour can appear, then shows the
            // chosen page of the loaded chapter.
            hideProgress();
            setPageToPaperView();
        }
    }
}
