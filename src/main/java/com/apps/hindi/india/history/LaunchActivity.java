/*
 * Runs the home screen of a reader app: a navigation drawer of sections and chapters, a shared
 * grid that shows promoted apps, bookmarks or search results, and dialogs for settings, rating,
 * search and a one-time download of course images. Reader position, display settings, bookmarks,
 * cached promotion data and the download flag all live in one SharedPreferences file, which this
 * activity reads and writes and which ReaderActivity receives through intent extras. The pageShown
 * field records which content the grid holds, and the back button and the promotion broadcast
 * receiver both act on it. Image download and search run in AsyncTasks that report through the
 * shared progressDialog field and update the UI when they finish.
 */
package com.apps.hindi.india.history;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.hindi.india.history.data.BookmarkFragment;
import com.apps.hindi.india.history.data.MenuData;
import com.apps.hindi.india.history.data.SearchFragment;
import com.apps.hindi.india.history.util.ConnectionUtilService;
import com.apps.hindi.india.history.util.ExpandableListAdapter;
import com.apps.hindi.india.history.view.AppPromotionGridViewAdapter;
import com.apps.hindi.india.history.view.SearchResultGridViewAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.whiture.apps.reader.utils.UnicodeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the item-click listener of the grid while bookmarks are shown;
 * refreshBookmarksListView registers it, while the promotion and search grids install their own
 * anonymous listeners.
 */
public class LaunchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Status strings returned by ContentDownloader.doInBackground and checked in onPostExecute to
     * choose between the success path and an error dialog.
     */
    private static final String RETURN_MESSAGE_SUCCESS = "SUCCESS";
    private static final String RETURN_MESSAGE_NET = "NET";
    private static final String RETURN_MESSAGE_SPACE = "SPACE";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the storage-permission answer.
     */
    private static final int PERMISSION_GRANT_REQUEST = 2;
    /**
     * Value of the "action" extra sent to ConnectionUtilService; HomeBroadcastReceiver compares
     * against it to pick out promotion responses from other "serverResponse" broadcasts.
     */
    private final String ACTION_APP_PROMOTION = "ACTION_APP_PROMOTION";
    /**
     * Ids for the managed dialogs built in onCreateDialog; showDialog with one of them creates the
     * dialog on first use and caches it until removeDialog is called.
     */
    private static final int DIALOG_FOR_DOWNLOAD = 0;
    private static final int DIALOG_FOR_PROGRESS = 1;

    private DrawerLayout drawer;
    private ReaderApplication readerApplication;
    private GridView gridView;
    /**
     * Shared by the download progress dialog and the search progress dialog; whichever task is
     * running writes progress and messages to the instance stored here.
     */
    private ProgressDialog progressDialog;
    private HomeBroadcastReceiver broadcastReceiver;
    private AppPromotionGridViewAdapter adapter;
    private List<BookmarkFragment> bookmarks;
    private Spinner screenModeSpinner;
    private Spinner readModeSpinner;
    private Spinner fontSizeSpinner;
    /**
     * Filled by SearchDataTask on its background thread and read on the UI thread afterwards, so
     * performSearch replaces it with a new list before starting each search.
     */
    private List<SearchFragment> searchResults;
    private String searchString;
    /**
     * Set when the download flag says images were fetched but the folder is missing or empty, so
     * the download dialog gets a different title.
     */
    private boolean imgsDeletedManually;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Index into bookmarks of the row last tapped; stays -1 until onItemClick sets it, and
     * openBookmark and deleteBookmark rely on it being set first.
     */
    private int selectedBookmarkIndex = -1;
    private MenuData menuData;
    /**
     * Guards setChapters, which runs again after the settings dialog, so header and footer views
     * are added to the drawer list only once.
     */
    private boolean isHeaderCreated = false;
    private static final String FAIL = "FAIL";
    private static final String SUCCESS = "SUCCESS";
    /**
     * Records what the shared grid currently shows; onBackPressed and the promotion receiver
     * branch on it.
     */
    private PageShown pageShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad banner, drawer and grid are looked up by id, so setContentView must run before
        // initializeAds and the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);

        initializeAds();

        // Starts on LAUNCH; the bookmark branch below switches it only when there is at least one
        // bookmark to show.
        pageShown = PageShown.LAUNCH;
        readerApplication = (ReaderApplication) getApplication();
        // refreshTitleAndMenus reads menuData, so it must be created before the drawer menu is
        // built.
        menuData = new MenuData();
        refreshTitleAndMenus();
        initializeFirebaseAnalytics();

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        gridView = (GridView) findViewById(R.id.gridView_home);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.grid_animation);
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
        // Each grid child animates with a 0.2 delay fraction per column and per row, so cells
        // appear in a staggered sweep.
        gridView.setLayoutAnimation(controller);

        Drawable drawable = ContextCompat.getDrawable(this,R.drawable.navigation);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setShowHideAnimationEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // Needs gridView assigned above, because cached promotion data is drawn into it straight
        // away.
        initializeAppPromotion();

        // Intent extras choose the start-up mode in order: bookmarks, then search, then a forced
        // download prompt; only when none is set does the usual first-run, rating and content
        // check run.
        if (getIntent().getBooleanExtra("SHOW_BOOKMARK",false)){
            loadBookmarksFromPreferences();
            if (bookmarks.size() > 0) {
                pageShown = PageShown.BOOKMARKS;
                refreshBookmarksListView();
            }else{
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setTitle("Bookmarks");
                builder.setMessage("Currently you don't have any bookmarks.");

                builder.setPositiveButton("Ok",null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }else if (getIntent().getBooleanExtra("SHOW_SEARCH",false)){
            showSearchPopup();
        }else if (getIntent().getBooleanExtra("DOWNLOAD_IMAGES",false)) {
            showDialog(DIALOG_FOR_DOWNLOAD);
        } else {
            // The drawer opens automatically on the very first launch only, since
            // markAppOpenedOnce is stored by the application object.
            if (!readerApplication.hasAppOpenedOnce()) {
                drawer.openDrawer(Gravity.LEFT);
                readerApplication.markAppOpenedOnce();
            }
            // A due rating prompt takes precedence, so the image download check is skipped on that
            // launch and happens on a later one.
            if (readerApplication.canRatingNowShown()) {
                showRateNowPopup();
            } else {
                SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP",MODE_PRIVATE);
                boolean isDownloaded = preferences.getBoolean("APP_PREF_DOWNLOAD",false);

                if (!isDownloaded) {
                    showDialog(DIALOG_FOR_DOWNLOAD);
                }else{
                    // Content counts as present when the app folder on external storage exists and
                    // holds at least one entry; the reader then gets the Contents subfolder as its
                    // path.
                    File rootFolder = Environment.getExternalStorageDirectory();
                    File contentsFolder = new File(rootFolder.getAbsolutePath() + "/" + getResources().getString(R.string.apps_content_folder));
                    if (!(contentsFolder.exists() && contentsFolder.list().length > 0)) {
                        imgsDeletedManually = true;
                        showDialog(DIALOG_FOR_DOWNLOAD);
                    }else{
                        readerApplication.setContentPath(contentsFolder.getAbsolutePath() + "/Contents");
                        readerApplication.setImgsExist(true);
                    }
                }
            }
        }
    }

    /**
     * Builds the dialog behind DIALOG_FOR_DOWNLOAD. Because showDialog caches it, the title chosen
     * from imgsDeletedManually is fixed when the dialog is first created in this activity
     * instance.
     */
    private Dialog createDialogForImgsDownload() {
        final AlertDialog.Builder builder =new AlertDialog.Builder(this);
        if (imgsDeletedManually) {
            builder.setTitle("Course Content Got Deleted");
        }else{
            builder.setTitle("Course Content Images");
        }

        TextView messageText = new TextView(this);
        // The two sizes come from string resources so the text matches the zip and the space it
        // needs once extracted.
        messageText.setText("The app needs the course images to be downloaded from Google Drive, " +
                "this will help you to reade the app with images. You can choose to download the images or ignore it. The total size of the zip file is " +
                getResources().getString(R.string.total_size_zipped) + " for downloading it. After downloading, it needs " +
                getResources().getString(R.string.total_size_unzipped) + " space in your SD card to store it.");
        builder.setView(messageText);

        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });
        builder.setNegativeButton("Not Now", null);

        return builder.create();
    }

    /**
     * On API 23 and later writing to external storage needs a runtime grant; if it is missing, the
     * request is made and the download resumes from onRequestPermissionsResult. Older versions
     * start at once.
     */
    private void startDownload(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                startImgsDownloadTask();
            }else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_GRANT_REQUEST);
            }
        }else{
            startImgsDownloadTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_GRANT_REQUEST) {
            // Only the first result is checked, as exactly one permission is requested; an empty
            // array, which the platform gives when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImgsDownloadTask();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Course Images Download!");
                builder.setMessage("Please grant the permission to download the course images for better reading experience!");

                // The denial dialog has no buttons; the user can dismiss it only by cancelling,
                // and the download is not retried until they pick it again.
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void startImgsDownloadTask() {
        // The URL comes from a string resource; ContentDownloader receives it as urls[0].
        new ContentDownloader().execute(getString(R.string.course_images_URL));
    }

    /**
     * Downloads the image archive, extracts it and records success. Progress is published as a
     * pair of strings, a percentage and a message, which onProgressUpdate parses back into the
     * shared progressDialog.
     */
    class ContentDownloader extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog here creates the progress dialog through onCreateDialog, which also
            // assigns the progressDialog field that onProgressUpdate writes to.
            showDialog(DIALOG_FOR_PROGRESS);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... urls) {
            // Starts as success; any exception while creating folders, downloading or extracting
            // turns it into RETURN_MESSAGE_NET.
            String successStatus = RETURN_MESSAGE_SUCCESS;
            try{
                publishProgress("0","Creating Directories..");
                File rootFolder = Environment.getExternalStorageDirectory();
                File contentsFolder = new File(rootFolder.getAbsolutePath() + "/" + getResources().getString(R.string.apps_content_folder));
                if (!contentsFolder.exists()){
                    // mkdirs also creates the app folder's parents; the result is not checked, so
                    // a failure surfaces later as an exception when the zip is opened for writing.
                    contentsFolder.mkdirs();
                }
                // Part number 1 only feeds the "Part 1 of 1" messages.
                downloadContent(contentsFolder,urls[0],1);

             } catch (Exception e) {
                Log.e("ANDRO_ASYNC", "ERROR DOWNLOADING", e);
                e.printStackTrace();
                successStatus = RETURN_MESSAGE_NET;
            }

            return successStatus;
        }

        /**
         * Streams the zip to course.zip inside the content folder, extracts each entry into a
         * Contents subfolder, then deletes the zip. Any I/O error propagates to doInBackground.
         */
        protected void downloadContent(File contentsFolder, String downloadURL, int partNo) throws Exception{
            publishProgress("0","Part " + partNo + " of 1: Connecting to Google Drive..");
            URL url = new URL(downloadURL);
            URLConnection connection = url.openConnection();
            connection.connect();
            // Progress is measured against this fixed 10 MiB estimate rather than a reported
            // length; after 5 MiB (5,242,880 bytes) the published value is 5242880*100/10485760 =
            // 50.
            final int APPROXIMATE_FILE_SIZE = 10*1024*1024;
            String zipFolderPath = contentsFolder.getAbsolutePath() + "/course.zip";

            publishProgress("1","Part " + partNo + " of 1: Downloading Course Content..");

            // Input Stream
            InputStream input = new BufferedInputStream(url.openStream());

            // Output Stream
            OutputStream output = new FileOutputStream(zipFolderPath);

            byte data[] = new byte[2048];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // The long multiplication happens before the division so small totals do not round
                // to 0; the result is cast to int and sent as a string.
                publishProgress("" + (int) ((total * 100) / APPROXIMATE_FILE_SIZE),"Part " + partNo + " of 1: Downloading Course Content..");
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // Extraction target; it is also the path handed to the reader as the content path
            // after success.
            File unzipFolderPath = new File(contentsFolder.getAbsolutePath() + "/" + "Contents");
            if (!unzipFolderPath.exists()){
                unzipFolderPath.mkdirs();
            }

            // 99 holds the bar near full during extraction, which has no progress of its own; 100
            // is published after the last entry.
            publishProgress("99","Part " + partNo + " of 1: Extracting Course Content, please wait for a moment..");

            FileInputStream fis = new FileInputStream(zipFolderPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            byte buffer[] = new byte[2048];

            // Canonical path plus a trailing separator, so the prefix check below does not match a
            // sibling folder whose name merely begins with "Contents".
            String unzipCanonicalPath = unzipFolderPath.getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                File entryFile = new File(unzipFolderPath.getAbsolutePath() + "/" + ze.getName());
                // Entry names are resolved against Contents, and any entry whose canonical path
                // leads outside that folder is logged and skipped instead of written.
                if (!entryFile.getCanonicalPath().startsWith(unzipCanonicalPath)) {
                    Log.w("ANDRO_ASYNC", "Skipping zip entry outside content folder: " + ze.getName());
                    continue;
                }
                // Each entry is written straight into a file; the loop below copies in 2048-byte
                // chunks until the zip stream reports the end of the current entry.
                FileOutputStream fout = new FileOutputStream(entryFile);
                BufferedOutputStream bufferOUT = new BufferedOutputStream(fout, buffer.length);
                int size = 0;
                while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                    bufferOUT.write(buffer, 0, size);
                }
                bufferOUT.flush();
                bufferOUT.close();
            }

            zis.close();
            fis.close();
            publishProgress("100","Part " + partNo + " of 1: Completed Successfully..");

            // The archive is removed only after all entries were written; if extraction throws,
            // this line is not reached.
            new File(zipFolderPath).delete();
        }

        /**
         * Updating progress bar
         **/
        protected void onProgressUpdate(String... progress) {
            // Set progress percentage
            Log.d("ANDRO_ASYNC","Progress: " + Integer.parseInt(progress[0]) + " [" + progress[1] + "]");
            // progress[0] is always a whole-number string built by the publishProgress calls
            // above, so parseInt does not fail here.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
            progressDialog.setMessage(progress[1]);
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // removeDialog drops the cached progress dialog, so the next download gets a new one
            // with fresh progress and message.
            removeDialog(DIALOG_FOR_PROGRESS);
            // Both the error text and the success branch depend on the status string returned by
            // doInBackground.
            if (result != RETURN_MESSAGE_SUCCESS){
                AlertDialog.Builder builder =new AlertDialog.Builder(LaunchActivity.this);
                builder.setTitle("Error Downloading Course Content");
                TextView messageText = new TextView(LaunchActivity.this);
                builder.setView(messageText);

                builder.setPositiveButton("Ok",null);
                if (result == RETURN_MESSAGE_SPACE) {
                    messageText.setText("There is not enough space in your SD card to download course content, please clear up some space and try again..");
                }else{
                    messageText.setText("There seems to be connection problem, please check you have internet in your mobile and try again..");
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }else{
                // Success is confirmed again from the file system; only a non-empty content folder
                // sets the content path, marks images present and stores APP_PREF_DOWNLOAD.
                File rootFolder = Environment.getExternalStorageDirectory();
                File contentsFolder = new File(rootFolder.getAbsolutePath() + "/" + getResources().getString(R.string.apps_content_folder));
                if (contentsFolder.exists() && contentsFolder.list().length > 0) {
                    readerApplication.setContentPath(contentsFolder.getAbsolutePath() + "/Contents");
                    readerApplication.setImgsExist(true);
                    SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // This flag makes onCreate check the folder on later launches instead of
                    // offering the download again.
                    editor.putBoolean("APP_PREF_DOWNLOAD",true);
                    editor.commit();
                }
            }

        }
    }



    @Override
    protected Dialog onCreateDialog(int id,Bundle args) {
        Dialog dialog;
        // Unknown ids return null, which the framework treats as no dialog.
        switch (id) {
            case DIALOG_FOR_DOWNLOAD:
                dialog = createDialogForImgsDownload();
                break;
            case DIALOG_FOR_PROGRESS:
                // The progress dialog is kept in the field for onProgressUpdate; it is horizontal
                // with a 0 to 100 range and cannot be cancelled, so it stays until removeDialog.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Initializing..");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                dialog = progressDialog;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    private void refreshAppPromotion() {
        // Asks the service for promotion data by POSTing a JSON body holding this package name;
        // the reply comes back asynchronously as a "serverResponse" broadcast handled by
        // HomeBroadcastReceiver.
        JSONObject jsonObject = new JSONObject();
        try {
            Intent intent = new Intent(this, ConnectionUtilService.class);
            intent.putExtra("urlString", getString(R.string.app_promotion_URL));
            intent.putExtra("method", "POST");
            intent.putExtra("jsonDocument", jsonObject.put("appId", getPackageName()).toString());
            intent.putExtra("action", ACTION_APP_PROMOTION);
            startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reading_tools,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; the home item and unknown items take the superclass result.
        boolean baseReturn = true;
        switch (item.getItemId()){
            // Same behaviour as the drawer's bookmark button: load from preferences, then show the
            // list only if it is non-empty.
            case R.id.action_bookmark:
                loadBookmarksFromPreferences();
                if (bookmarks.size() > 0) {
                    if (drawer.isDrawerOpen(Gravity.LEFT)) {
                        drawer.closeDrawers();
                    }
                    pageShown = PageShown.BOOKMARKS;
                    refreshBookmarksListView();
                }else{
                    AlertDialog.Builder builder =new AlertDialog.Builder(this);
                    builder.setTitle("Bookmarks");
                    builder.setMessage("Currently you don't have any bookmarks.");

                    builder.setPositiveButton("Ok",null);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            case R.id.action_setting:
                showSetting();
                break;
            case R.id.action_search:
                showSearchPopup();
                break;
            // The home button toggles the left drawer, since its indicator was replaced with the
            // navigation drawable in onCreate.
            case android.R.id.home:
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                baseReturn = super.onOptionsItemSelected(item);
                break;
            default:
                baseReturn = super.onOptionsItemSelected(item);
        }

        return baseReturn;
    }

    /**
     * Rebuilds the drawer menu; called at creation and after settings are saved.
     */
    private void refreshTitleAndMenus() {
        setChapters();
    }

    private void setChapters() {
        SharedPreferences settings = this.getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
        // Saved section and chapter are 1-based, with 1 as the default, and are passed to the
        // adapter to mark the current position.
        final int currentSection = settings.getInt("section",1);
        int currentChapter = settings.getInt("chapter", 1);

        List<String> menuTitles = menuData.getMenuTitles();
        HashMap<Integer, List<String>> submenuTitles = menuData.getSubmenuTitles();

        ExpandableListView expMenuListView = (ExpandableListView) findViewById(R.id.exp_list_view);
        ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(this, menuTitles, submenuTitles, currentSection, currentChapter);
        expMenuListView.setAdapter(expandableListAdapter);

        // Opens the reader at the clicked chapter
        expMenuListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Group and child positions are 0-based while the reader expects 1-based numbers;
                // the first chapter of the first section opens as (1, 1).
                openReaderActivity(groupPosition + 1, childPosition + 1);

                // Returning false lets the list keep its default child-click handling after the
                // reader has been started.
                return false;
            }
        });

        // setAdapter runs every time, but header and footer go in only on the first call.
        if (!isHeaderCreated) {
            View headerLayout = getLayoutInflater().inflate(R.layout.layout_navigation_header,null,false);
            View footerLayout = getLayoutInflater().inflate(R.layout.layout_navigation_footer,null,false);

            View menuHome = headerLayout.findViewById(R.id.btn_menu_navigation_home);
            // The home entry is hidden because this activity already is the home screen.
            menuHome.setVisibility(View.GONE);

            expMenuListView.addHeaderView(headerLayout);
            expMenuListView.addFooterView(footerLayout);

            isHeaderCreated = true;
        }
    }

    /**
     * Handles taps on drawer header and footer controls by view id; ids not listed are ignored.
     */
    public void navigationMenuOnClick(View view){
        switch (view.getId()){
            case R.id.btn_menu_download_images:
                showDialog(DIALOG_FOR_DOWNLOAD);
                break;
            case R.id.title_banner_img:
            // The title banner and the last-read button both reopen the reader at the saved
            // section, chapter and page with the saved display settings.
            case R.id.btn_menu_navigation_last_read:
                Intent readerActivity = new Intent(LaunchActivity.this, ReaderActivity.class);
                SharedPreferences settings = this.getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
                int currentSection = settings.getInt("section",1);
                readerActivity.putExtra("currentSection",currentSection);

                MenuData menuData = new MenuData();
                // totalChapters is the chapter count of the saved section, indexed 0-based; a
                // saved section of 1 reads index 0.
                readerActivity.putExtra("totalChapters",menuData.getSubmenuTitles().get(currentSection-1).size());

                readerActivity.putExtra("currentChapter",settings.getInt("chapter", 1));
                // The page index is 0-based, with 0, the first page, as default.
                readerActivity.putExtra("currentPageIndex",settings.getInt("page", 0));
                readerActivity.putExtra("fontSize",settings.getInt("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX));
                readerActivity.putExtra("readingMode",settings.getInt("layout", AppConstants.DEFAULT_READ_MODE_INDEX));
                readerActivity.putExtra("screenOrientation",settings.getBoolean("orientation", false));

                startActivity(readerActivity);
                sendFirebaseEvent("title_image");
                break;
            case R.id.btn_menu_navigation_bookmark:
                // Same bookmark flow as the menu item, and the drawer is closed first so the list
                // is visible.
                loadBookmarksFromPreferences();
                if (bookmarks.size() > 0) {
                    if (drawer.isDrawerOpen(Gravity.LEFT)) {
                        Log.d("WHILOGS","Drawer Menu Opened..");
                        drawer.closeDrawers();
                    }
                    pageShown = PageShown.BOOKMARKS;
                    refreshBookmarksListView();
                }else{
                    AlertDialog.Builder builder =new AlertDialog.Builder(this);
                    builder.setTitle("Bookmarks");
                    builder.setMessage("Currently you don't have any bookmarks.");

                    builder.setPositiveButton("Ok",null);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            case R.id.btn_menu_navigation_more_apps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_facebook:
                startActivity(ReaderActivity.newFacebookIntent(getPackageManager(),"https://www.facebook.com/example-studio"));
                break;
            case R.id.btn_menu_navigation_rate:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_mail:
                intent = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto","support@reader-studio.example", null));
                // The subject line carries the app name taken from resources.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - " + "Suggestions");
                intent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, " + "\n");
                startActivity(intent);
                break;
            case R.id.btn_menu_help:
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setTitle("Please help us to improve!");
                builder.setMessage("Can you please help us by rating the app, or mail us your suggestions or download our other apps & games?");
                // Each of the three buttons and the cancel path logs its own analytics event
                // before acting.
                builder.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_app_rating");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });
                builder.setNeutralButton("Mail Us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_mail");
                        Intent intent = new Intent(
                                Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto","support@reader-studio.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - " + "Suggestions");
                        intent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, " + "\n");
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_more");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                        startActivity(intent);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.btn_menu_reset_setting:
                resetPreferences();
                break;
            case R.id.btn_privacy_policy:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse("http://www.reader-studio.example/p/privacy-policy.html"));
                startActivity(privacyIntent);
                break;
        }
    }

    /**
     * Asks for confirmation, then writes default chapter, page, font size, read mode and
     * orientation. The "section" key is left unchanged, so last-read then opens chapter 1 of the
     * same section.
     */
    private void resetPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset Page Settings");
        builder.setMessage("Do you want to reset the settings to default?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("chapter",1);
                editor.putInt("page",0);
                editor.putInt("fontSize",AppConstants.DEFAULT_FONT_SIZE_INDEX);
                editor.putInt("layout",AppConstants.DEFAULT_READ_MODE_INDEX);
                editor.putBoolean("orientation",false);
                // commit writes synchronously, so the confirmation below appears only after the
                // defaults are stored.
                editor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
                builder.setMessage("Setting have been successfully reset to default.");
                builder.setPositiveButton("OK",null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        builder.setNegativeButton("NO", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the settings dialog with the spinners preset from preferences. The spinners are kept
     * in fields because savePageSettings reads their selections when Ok is pressed.
     */
    private void showSetting() {
        SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
        int fontSize = preferences.getInt("fontSize",AppConstants.DEFAULT_FONT_SIZE_INDEX);
        int readingMode = preferences.getInt("layout",AppConstants.DEFAULT_READ_MODE_INDEX);
        boolean isLandscape = preferences.getBoolean("orientation",false);

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setTitle("Reader Settings!");

        View view = this.getLayoutInflater().inflate(R.layout.layout_dialog,null);
        fontSizeSpinner = (Spinner) view.findViewById(R.id.dialog_spinner_font);
        // Font size and read mode are stored as spinner positions, so saved values are used
        // directly as selection indexes.
        fontSizeSpinner.setSelection(fontSize);

        readModeSpinner = (Spinner) view.findViewById(R.id.dialog_spinner_mode);
        readModeSpinner.setSelection(readingMode);

        screenModeSpinner = (Spinner) view.findViewById(R.id.dialog_spinner_orientation);
        // Orientation is stored as a boolean and mapped to positions: 0 portrait, 1 landscape.
        screenModeSpinner.setSelection(isLandscape ? 1 : 0);

        builder.setView(view);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Settings are saved before the drawer is rebuilt.
                savePageSettings();
                refreshTitleAndMenus();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Besides getting the analytics instance, follows deep-link extras: "app_url" opens the store
     * entry for that package, otherwise "http_url" opens the URL. Neither is launched when both
     * are missing.
     */
    private void initializeFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String appPackageName = getIntent().getStringExtra("app_url");
            if (appPackageName != null){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + appPackageName)));
            }else{
                String httpURL = getIntent().getStringExtra("http_url");
                if (httpURL != null){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpURL)));
                }
            }
        }
    }

    /**
     * Initializes the Mobile Ads SDK with the app id, then loads a default request into the launch
     * banner, which therefore must already be in the inflated layout.
     */
    private void initializeAds() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView adBannerLaunch = (AdView) findViewById(R.id.ad_banner_launch);
        AdRequest adRequest = new AdRequest.Builder().build();

        adBannerLaunch.loadAd(adRequest);
    }

    /**
     * Each analytics call is a SELECT_CONTENT event whose content type names the action taken.
     */
    private void sendFirebaseEvent(String contentType){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Rebuilds the bookmarks list from "favoritePage", which holds entries joined by "~~", each
     * with fields joined by "~". An empty preference splits into one empty string of one field, so
     * the list ends up empty.
     */
    private void loadBookmarksFromPreferences() {
        SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
        String favorites = preferences.getString("favoritePage", "");

        String[] bookmarkItems = favorites.split("~~");
        bookmarks = new ArrayList<>();

        MenuData menuData = new MenuData();

        for (int i=0;i<bookmarkItems.length;i++){
            String[] settings = bookmarkItems[i].split("~");
            // Seven fields: section id, chapter id, four integers passed to BookmarkFragment in
            // order, and page text; the landscape flag defaults to false. Other field counts are
            // skipped, and a non-numeric id throws NumberFormatException.
            if (settings.length == 7){
                int sectionId = Integer.parseInt(settings[0]);
                // Ids are 1-based, so titles come from index id-1; section 2, chapter 3 reads
                // getMenuTitles().get(1) and getSubmenuTitles().get(1).get(2).
                String sectionTitle = menuData.getMenuTitles().get(sectionId-1);
                String chapterTitle = menuData.getSubmenuTitles().get(sectionId-1).get(Integer.parseInt(settings[1])-1);

                bookmarks.add(new BookmarkFragment(sectionTitle,chapterTitle,settings[6],Integer.parseInt(settings[2]),
                        Integer.parseInt(settings[3]),Integer.parseInt(settings[4]),Integer.parseInt(settings[5]),
                        Integer.parseInt(settings[1]),sectionId,false));
            }else if (settings.length == 8){
                // Eight fields add a trailing landscape flag, parsed with Boolean.parseBoolean, so
                // any text other than "true", ignoring case, gives false.
                int sectionId = Integer.parseInt(settings[0]);
                String sectionTitle = menuData.getMenuTitles().get(sectionId-1);
                String chapterTitle = menuData.getSubmenuTitles().get(sectionId-1).get(Integer.parseInt(settings[1])-1);

                bookmarks.add(new BookmarkFragment(sectionTitle,chapterTitle,settings[6],Integer.parseInt(settings[2]),
                        Integer.parseInt(settings[3]),Integer.parseInt(settings[4]),Integer.parseInt(settings[5]),
                        Integer.parseInt(settings[1]),sectionId,Boolean.parseBoolean(settings[7])));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        Log.d("WHILOGS","Bookmark item is clicked..");
        // The grid position equals the bookmarks index, because the BookmarkAdapter is built on
        // the same list.
        selectedBookmarkIndex = index;
        askUserForBookmark();
    }

    /**
     * The Open and Delete choices both use selectedBookmarkIndex set just before.
     */
    private void askUserForBookmark() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Bookmarks!");
        builder.setMessage("Would you like to open the bookmark or delete it?");

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("bookmark_open");
                openBookmark();
            }
        });

        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("bookmark_delete");
                deleteBookmark();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the reader with the page and display settings saved in the bookmark, not the current
     * preferences.
     */
    private void openBookmark() {
        Intent readerActivity = new Intent(this, ReaderActivity.class);
        BookmarkFragment bookmark = bookmarks.get(selectedBookmarkIndex);
        int currentSection = bookmark.getSectionId();
        readerActivity.putExtra("currentSection",currentSection);

        MenuData menuData = new MenuData();
        // The chapter count comes from the bookmark's 1-based section id, read at index id-1.
        readerActivity.putExtra("totalChapters",menuData.getSubmenuTitles().get(currentSection-1).size());

        readerActivity.putExtra("currentChapter",bookmark.getChapterId());
        readerActivity.putExtra("currentPageIndex",bookmark.getPageNo());
        readerActivity.putExtra("fontSize",bookmark.getFontSize());
        readerActivity.putExtra("readingMode",bookmark.getReadMode());
        readerActivity.putExtra("screenOrientation",bookmark.isLandscapeMode());

        startActivity(readerActivity);
    }

    /**
     * Rewrites "favoritePage" without the selected entry. The stored string starts with "~~", so
     * splitting gives an empty first element and bookmark n sits at index n+1.
     */
    private void deleteBookmark() {
        SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
        String favoritesString = preferences.getString("favoritePage","");
        String[] favorites = favoritesString.split("~~");
        String finalFavoriteStr = "";
        // Starting at 1 skips the leading empty element; with "~~A~~B~~C" and index 1 selected,
        // element 2 ("B") is dropped and "~~A~~C" is stored, keeping the leading separator.
        for (int i=1;i<favorites.length;i++){
            if (i != selectedBookmarkIndex+1){
                finalFavoriteStr += "~~" + favorites[i];
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("favoritePage",finalFavoriteStr);
        // apply updates the in-memory preferences at once, so the reload in
        // refreshBookmarksListView already sees the shorter string.
        editor.apply();

        refreshBookmarksListView();
    }

    /**
     * Each choice updates the application object's rating state: rating marks the user as rated,
     * "Remind Later" resets the open counter, and "Not Interested" marks a refusal. Cancelling
     * only logs an event.
     */
    private void showRateNowPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Please help us to improve!");
        builder.setMessage("Like the App? Please take a moment to rate the app and leave your valuable comments!");

        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_app");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="+getPackageName()));
                startActivity(intent);
                readerApplication.setUserRated();
            }
        });

        builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_remind_later");
                readerApplication.resetTotalTimesOpened();
            }
        });

        builder.setNegativeButton("Not Interested", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_not_interested");
                readerApplication.setUserDenied();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendFirebaseEvent("ratenow_canceled");
            }
        });
        builder.create().show();
    }

    /**
     * Opens the reader at the given 1-based section and chapter with the display settings saved in
     * preferences. No page extra is added.
     */
    private void openReaderActivity(int sectionId, int chapterId) {
        Intent readerActivity = new Intent(this, ReaderActivity.class);
        readerActivity.putExtra("currentSection",sectionId);
        readerActivity.putExtra("currentChapter",chapterId);

        MenuData menuData = new MenuData();
        // Chapter count for the section, read at index sectionId-1.
        readerActivity.putExtra("totalChapters",menuData.getSubmenuTitles().get(sectionId-1).size());

        SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
        readerActivity.putExtra("fontSize",preferences.getInt("fontSize",AppConstants.DEFAULT_FONT_SIZE_INDEX));
        readerActivity.putExtra("readingMode",preferences.getInt("layout",AppConstants.DEFAULT_READ_MODE_INDEX));
        readerActivity.putExtra("screenOrientation",preferences.getBoolean("orientation",false));

        startActivity(readerActivity);
    }

    /**
     * Replaces each title in place with UnicodeUtil.unicode2tsc of it.
     */
    private void setUnicodeToList(List<String> menuTitles) {
        for (int i=0;i<menuTitles.size();i++){
            menuTitles.set(i,UnicodeUtil.unicode2tsc(menuTitles.get(i)));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        Log.d("WHILOGS","Post Resume called..");
    }

    @Override
    public void onBackPressed() {
        // From bookmarks or search, back redraws the promotion grid and returns to LAUNCH instead
        // of leaving the activity.
        switch (pageShown){
            case LAUNCH:
                super.onBackPressed();
                break;
            case BOOKMARKS:
            case SEARCH:
                initializeAppPromotion();
                pageShown = PageShown.LAUNCH;
                break;
        }
    }

    /**
     * Draws cached promotion data at once if there is any, then asks the server for fresh data,
     * which replaces the grid when the broadcast arrives.
     */
    private void initializeAppPromotion() {
        SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP",MODE_PRIVATE);

        if (preferences.getString("app_promotion_data", "").length() > 0){
            setAppPromotionGridView(preferences.getString("app_promotion_data",""));
        }

        refreshAppPromotion();
    }

    /**
     * Handles the title image tap by resuming the reader at the saved section, chapter and page
     * with saved display settings; other ids are ignored.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.title_image:
                Intent readerActivity = new Intent(LaunchActivity.this, ReaderActivity.class);
                SharedPreferences settings = this.getSharedPreferences("WHITURE_READER_APP", MODE_PRIVATE);
                int currentSection = settings.getInt("section",1);
                readerActivity.putExtra("currentSection",currentSection);

                MenuData menuData = new MenuData();
                readerActivity.putExtra("totalChapters",menuData.getSubmenuTitles().get(currentSection-1).size());

                readerActivity.putExtra("currentChapter",settings.getInt("chapter", 1));
                readerActivity.putExtra("currentPageIndex",settings.getInt("page", 0));
                readerActivity.putExtra("fontSize",settings.getInt("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX));
                readerActivity.putExtra("readingMode",settings.getInt("layout", AppConstants.DEFAULT_READ_MODE_INDEX));
                readerActivity.putExtra("screenOrientation",settings.getBoolean("orientation", false));

                startActivity(readerActivity);
                sendFirebaseEvent("title_image");
                break;
        }
    }

    /**
     * Saves the spinner choices from showSetting, logging one analytics event each for font size,
     * read mode and orientation. It needs showSetting to have run first, since it reads the
     * spinner fields.
     */
    private void savePageSettings(){
        SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        int selectedFontSize = fontSizeSpinner.getSelectedItemPosition();
        int selectedReadingMode = readModeSpinner.getSelectedItemPosition();
        // Orientation position 1 means landscape, matching how showSetting presets the spinner.
        boolean isLandscapeMode = screenModeSpinner.getSelectedItemPosition() == 1;

        // Positions 0 to 4 each have their own event; any other position logs nothing but is still
        // saved.
        switch (selectedFontSize){
            case 0:
                sendFirebaseEvent("font_size_vsmall_launch");
                break;
            case 1:
                sendFirebaseEvent("font_size_small_launch");
                break;
            case 2:
                sendFirebaseEvent("font_size_medium_launch");
                break;
            case 3:
                sendFirebaseEvent("font_size_large_launch");
                break;
            case 4:
                sendFirebaseEvent("font_xlarge_launch");
                break;
        }

        switch (selectedReadingMode){
            case 0:
                sendFirebaseEvent("mode_day_launch");
                break;
            case 1:
                sendFirebaseEvent("mode_night_launch");
                break;
            case 2:
                sendFirebaseEvent("mode_sepia_launch");
                break;
            case 3:
                sendFirebaseEvent("mode_modern_launch");
                break;
        }

        sendFirebaseEvent(isLandscapeMode ? "screen_landscape" : "screen_portrait");

        editor.putBoolean("orientation",isLandscapeMode);
        editor.putInt("fontSize", selectedFontSize);
        editor.putInt("layout", selectedReadingMode);
        // The saved page goes back to 0, so last-read opens the saved chapter at its first page
        // after a settings change.
        editor.putInt("page", 0);

        // apply writes in the background; the drawer rebuilt next reads the in-memory values,
        // which are already updated.
        editor.apply();
    }

    /**
     * Always reloads bookmarks, but redraws the grid only while the bookmarks view is active, so
     * from onResume it does not replace the promotion or search grid.
     */
    private void refreshBookmarksListView() {
        loadBookmarksFromPreferences();

        if (pageShown == PageShown.BOOKMARKS) {
            TextView txtTitle = (TextView) findViewById(R.id.txt_gridview_header_title);
            txtTitle.setText("Bookmarks");
            findViewById(R.id.title_image).setVisibility(View.GONE);

            // One column for bookmark rows, while promotions and search results use two.
            gridView.setNumColumns(1);
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this, bookmarks);
            gridView.setAdapter(bookmarkAdapter);
            // Clicks now go to this activity's onItemClick, replacing any earlier grid listener.
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is registered on each resume and unregistered in onPause, so promotion
        // responses are handled only while the activity is in the foreground.
        broadcastReceiver = new HomeBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("serverResponse"));

        // Picks up bookmarks added or deleted in the reader while the bookmark list is shown.
        refreshBookmarksListView();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Caches the raw promotion response in preferences for the next launch, then draws it. A body
     * that is not a JSON array throws JSONException, which is logged, and nothing is stored.
     */
    private void setAppPromotionData(String responseData) {
        try {
            JSONArray jsonArray = new JSONArray(responseData);

            if (jsonArray.length() >= 0) {
                SharedPreferences preferences = getSharedPreferences("WHITURE_READER_APP",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("app_promotion_data",responseData);
                // commit writes synchronously before the grid is redrawn.
                editor.commit();

                setAppPromotionGridView(responseData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the promotion header and title image, then fills a two-column grid from the first
     * object of the array. Its fields are strings that each hold a JSON array, and all arrays are
     * read by the same grid position.
     */
    private void setAppPromotionGridView(String responseData) {
        TextView txtTitle = (TextView) findViewById(R.id.txt_gridview_header_title);
        txtTitle.setText("Our Popular Apps & Games");
        findViewById(R.id.title_image).setVisibility(View.VISIBLE);

        try {
            JSONArray jsonArray = new JSONArray(responseData);

            // get(0) throws JSONException on an empty array; the catch below logs it and the grid
            // keeps its previous adapter.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(0);
            final JSONArray appNamesJsonArray = new JSONArray(jsonObject.getString("promotionAppNames"));
            final JSONArray appIdJsonArray = new JSONArray(jsonObject.getString("promotionAppIds"));
            JSONArray appImageURLJsonArray = new JSONArray(jsonObject.getString("promotionImageURLs"));
            JSONArray appRatingJsonArray = new JSONArray(jsonObject.getString("promotionAppRating"));
            JSONArray appDownloadJsonArray = new JSONArray(jsonObject.getString("promotionAppDownloads"));

            // An empty name list leaves the grid as it was, although the header has already been
            // switched.
            if (appNamesJsonArray.length() > 0) {
                adapter = new AppPromotionGridViewAdapter(this, appNamesJsonArray, appImageURLJsonArray, appRatingJsonArray, appDownloadJsonArray);
                gridView.setAdapter(adapter);
                gridView.setNumColumns(2);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // The id at the tapped position decides the target: a value starting
                            // with "http", in any case, opens as a URL; any other value is
                            // appended to the store URL from resources.
                            final String appPackageName = appIdJsonArray.get(i).toString();
                            if (appPackageName != null && appPackageName.length() != 0) {
                                if (appPackageName.toLowerCase().startsWith("http")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName)));
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + appPackageName)));
                                }

                            } else {
                                // An empty id relaunches this app through its own launch intent.
                                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search dialog; its Search and Cancel buttons belong to the inflated layout, so
     * their listeners are attached to the view after the dialog is created.
     */
    private void showSearchPopup() {
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setTitle("Search");

        View view = this.getLayoutInflater().inflate(R.layout.layout_search_dialog,null);
        final EditText searchText = (EditText) view.findViewById(R.id.edt_search_text);
        builder.setView(view);

        final AlertDialog searchDialog = builder.create();
        searchDialog.show();

        view.findViewById(R.id.btn_perform_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when Search is tapped, and the dialog closes whether or not the
                // search starts.
                performSearch(searchText.getText().toString());
                searchDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void performSearch(String searchText) {
        // Fewer than 4 characters shows a hint instead; "abc" is refused, "abcd" searches.
        if (searchText.length() >= 4){
            // Stored in fields because SearchDataTask reads the keyword and appends to the list
            // from its background thread.
            searchString = searchText;
            searchResults = new ArrayList<>();

            // Overwrites the shared progressDialog field with a spinner-style dialog that
            // SearchDataTask updates and dismisses.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Searching...");
            progressDialog.show();

            SearchDataTask searchDataTask = new SearchDataTask();
            searchDataTask.execute();
        }else {
            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            builder.setMessage("Please search with words having at least 4 Hindi characters...");
            builder.setTitle("Search!");
            builder.setPositiveButton("Ok",null);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Builds bookmark rows colored by each bookmark's read mode, with section, chapter, page text
     * and a 1-based page number.
     */
    class BookmarkAdapter extends ArrayAdapter<BookmarkFragment>{
        private final Context mContext;
        private final List<BookmarkFragment>    bookmarks;

        public BookmarkAdapter(Context context, List<BookmarkFragment> values) {
            super(context, R.layout.fragment_bookmark, values);
            this.mContext = context;
            this.bookmarks = values;
        }

        @Override
        public int getCount() {
            return this.bookmarks.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on every call and convertView is not used.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookmarkFragment bookmark = this.bookmarks.get(position);

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.fragment_bookmark, parent, false);

            int fontColor = 0x00000000;
            RelativeLayout layoutBookmark = (RelativeLayout)rowView.findViewById(R.id.layout_bookmark_holder);
            // Read modes 0 to 3 map to white on black text, black with white text, a light brown
            // with dark brown text, and the wood drawable with white text; any other value keeps
            // the layout background and leaves fontColor at its initial value.
            switch (bookmark.getReadMode()){
                case 0:
                    layoutBookmark.setBackgroundColor(0xFFFFFFFF);
                    fontColor = 0xFF000000;
                    break;
                case 1:
                    layoutBookmark.setBackgroundColor(0xFF000000);
                    fontColor = 0xFFFFFFFF;
                    break;
                case 2:
                    layoutBookmark.setBackgroundColor(Color.argb(0xFF,0xE9,0xD8,0xBC));
                    fontColor = Color.argb(0xFF,0x44,0x1F,0x03);
                    break;
                case 3:
                    layoutBookmark.setBackgroundResource(R.drawable.wood_layout);
                    fontColor = Color.WHITE;
                    break;
            }

            TextView textView = (TextView)layoutBookmark.findViewById(R.id.sectionTitle);
            setTextProperties(textView,fontColor,bookmark.getSectionTitle());

            textView = (TextView)layoutBookmark.findViewById(R.id.chapterTitle);
            setTextProperties(textView,fontColor,bookmark.getChapterTitle());

            textView = (TextView)layoutBookmark.findViewById(R.id.pageContent);
            setTextProperties(textView,fontColor,bookmark.getPageContent());

            textView = (TextView)layoutBookmark.findViewById(R.id.pageNo);
            // Pages are stored 0-based and shown 1-based; page index 0 displays as "1".
            setTextProperties(textView,fontColor,"" + (bookmark.getPageNo()+1));
            return rowView;
        }

        private void setTextProperties(TextView textView, int fontColor, String text) {
            textView.setTextColor(fontColor);
            textView.setText(text);
        }
    }

    /**
     * Receives "serverResponse" broadcasts from ConnectionUtilService and acts only on promotion
     * replies.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action != null && action.equals(ACTION_APP_PROMOTION)) {
                String responseData = intent.getStringExtra("response");
                // Empty replies are ignored, and replies arriving while bookmarks or search
                // results are shown are dropped so the grid is not replaced under the user.
                if (responseData != null && responseData.length() > 0 && pageShown == PageShown.LAUNCH) {
                    setAppPromotionData(responseData);
                }
            }
        }
    }

    /**
     * Searches each bundled content file in turn for the keyword and collects at most one hit per
     * section, reporting the current section in the progress dialog.
     */
    private class SearchDataTask extends AsyncTask<String,Void,String>{

        /**
         * Index of the file being searched, written in doInBackground and read in onProgressUpdate
         * to pick the section title.
         */
        int fileCount = 0;
        @Override
        protected String doInBackground(String... strings) {
            // The file count comes from a string resource and must parse as an integer, otherwise
            // doInBackground throws.
            int totalBMLFiles = Integer.parseInt(getResources().getString(R.string.total_bmls_count));

            MenuData menuData = new MenuData();

            for (int i=0;i<totalBMLFiles;i++){
                fileCount = i;

                // Files are named from 1, so i = 0 opens "bml/part1.bml" with section 1.
                searchFile("bml/part" + String.valueOf(i+1) + ".bml",i+1,searchString,menuData);
                publishProgress();
            }

            // Result is SUCCESS when any file matched, FAIL otherwise.
            return searchResults.size() > 0 ? SUCCESS : FAIL;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Uses the activity's menuData; index fileCount is 0-based, so file part1 shows the
            // first section title.
            progressDialog.setMessage("Searching - " + menuData.getMenuTitles().get(fileCount));
        }

        /**
         * Reads one asset line by line, tracking the current chapter from marker lines and adding
         * a result for the first content line that contains the keyword. Any exception is logged
         * and ends this file only; the loop moves on to the next.
         */
        private void searchFile(String contentFilePath, final int sectionIndex,String searchKeyword,MenuData menuData) {
            BufferedReader reader = null;
            InputStream is = null;
            try{
                is = getAssets().open(contentFilePath);
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String currentLine;
                int chapterNo = 0;
                while ((currentLine = reader.readLine()) != null) {
                    // Marker lines are split on "~~"; "~~chapter~~3" splits into "", "chapter",
                    // "3", so element 2 gives chapter 3.
                    if (currentLine.contains("~~chapter~~")) {
                        String[] contentLine = currentLine.split("~~");
                        chapterNo = Integer.parseInt(contentLine[2]);
                    } else {
                        // Other lines starting with "~~" and blank lines are not searched.
                        if (!currentLine.startsWith("~~") && currentLine.length() > 0) {
                            if (currentLine.contains(searchKeyword)) {
                                // Chapter numbers are 1-based; a match before any marker leaves
                                // chapterNo at 0, so get(-1) throws, the catch logs it, and that
                                // file adds no result.
                                searchResults.add(new SearchFragment(menuData.getMenuTitles().get(sectionIndex-1),menuData.getSubmenuTitles().get(sectionIndex-1).get(chapterNo-1),sectionIndex,chapterNo));
                                // Stops at the first hit, so each section contributes at most one
                                // result, pointing at the chapter where the keyword first appears.
                                break;
                            }
                        }
                    }
                }
            }catch (Exception e){
                Log.e("READER LOG","Exception While Reading Content...",e);
            }finally {
                // Both streams are closed when opened; errors while closing are ignored.
                try {
                    if (reader != null)
                        reader.close();
                    if (is != null)
                        is.close();
                }catch (Exception e){}
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null){
                progressDialog.dismiss();
            }

            // On results the grid switches to search mode and its click listener opens the reader
            // at the result's section and chapter.
            if (result.equals(SUCCESS)){
                pageShown = PageShown.SEARCH;

                // Hides the soft keyboard left open by the search field, but only when some view
                // still has focus.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputManager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                findViewById(R.id.title_image).setVisibility(View.GONE);
                TextView txtTitle = (TextView) findViewById(R.id.txt_gridview_header_title);
                txtTitle.setText("Search results for \"" + searchString + "\"");

                SearchResultGridViewAdapter adapter = new SearchResultGridViewAdapter(LaunchActivity.this,searchResults);
                gridView.setNumColumns(2);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The tapped position indexes searchResults, the same list given to the
                        // adapter.
                        SearchFragment searchFragment = searchResults.get(i);
                        openReaderActivity(searchFragment.sectionIndex,searchFragment.chapterIndex);
                    }
                });

            }else{
                AlertDialog.Builder  builder = new AlertDialog.Builder(LaunchActivity.this);
                builder.setMessage("Please search with another Hindi word...");
                builder.setTitle("Results not found!");
                builder.setPositiveButton("OK",null);

                AlertDialog alertDialog =  builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * The three contents the shared grid can hold, driving back navigation and whether promotion
     * broadcasts may redraw the grid.
     */
    private enum PageShown {
        LAUNCH, BOOKMARKS, SEARCH
    }
}
