/*
 * Application subclass that installs multidex, reads a startup index and the installed version
 * code, and keeps small reader flags in one private SharedPreferences file named by
 * AppConstants.APP_PREF_KEY. Getters read that file on each call. Setters write through apply,
 * which updates the in-memory values at once and writes them to disk later. The rating prompt
 * logic combines a stored version number, rated and denied flags, and an open counter, and it
 * clears all of them when the installed version code rises. The content path and the image flag
 * live only in fields, so they are lost when the process ends.
 */
package com.apps.hindi.india.history;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

public class ReaderApplication extends Application {
    /**
     * True below API 16. It is set once in onCreate, so any read before onCreate sees false.
     */
    public boolean isOlderAndroidVersion;
    private int bmlPartIndexForNativeText=0;
    private String contentPath;
    private  boolean imgsExist;

    @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // This runs before onCreate, so classes in secondary dex files can be loaded by the time
      // onCreate and other components run.
      MultiDex.install(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // The resource must parse as an integer, or parseInt throws NumberFormatException and
      // startup fails.
      bmlPartIndexForNativeText = Integer.parseInt(getResources().getString(R.string.bml_part_index_for_native_text));
      isOlderAndroidVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;


      //Rateus Related Setting for Android
      try {
         // If this lookup throws, versionNo stays 0. A stored version can then never be lower, so
         // canRatingNowShown never resets its counters.
         PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
         versionNo = pInfo.versionCode;
      } catch (Exception e) {

      }
   }


   /**
    * Returns false when the key was never written, so a fresh install reports that the app has not
    * been opened.
    */
   public boolean hasAppOpenedOnce() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      return appSharedPrefs.getBoolean(AppConstants.APP_OPENED_FIRST_TIME, false);
   }

   public void markAppOpenedOnce() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putBoolean(AppConstants.APP_OPENED_FIRST_TIME, true);
      appPrefsEditor.apply();
   }


   public String getContentPath() {
      return contentPath;
   }

   public void setContentPath(String contentPath) {
      this.contentPath = contentPath;
   }

   public boolean isImgsExist() {
      return imgsExist;
   }

   public void setImgsExist(boolean imgsExist) {
      this.imgsExist = imgsExist;
   }


   // Rateus Params
   private int versionNo = 0;

   /**
    * Counts calls for the current version and returns true on every third call while the user has
    * neither rated nor denied. Trace with the same version and both flags false: count 0 becomes 1
    * and returns false, 1 becomes 2 and returns false, 2 is reset to 0 and returns true, and then
    * the cycle repeats.
    */
   public boolean canRatingNowShown() {
      Log.d("WHIREADER", "canRatingNowShown Invoked");
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      int currentVersionNo = appSharedPrefs.getInt("GAME_CURRENT_VERSION_NO", 0);
      // A stored version below versionNo (0 when never written) marks the first call after an
      // install or update. All rating state is cleared and the new version saved, and this call
      // counts as open number 1.
      if (currentVersionNo < versionNo) {
         Log.d("WHIREADER", "New Version, resetting the param");
         resetRateusParams();
         setTotalTimesOpened(1);
         return false;
      } else {
         boolean hasuserrated = appSharedPrefs.getBoolean("RATEUS_HAS_USER_RATED", false);
         boolean hasuserdenied = appSharedPrefs.getBoolean("RATEUS_HAS_USER_DENIED", false);
         int userOpenedTimes = appSharedPrefs.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);
         Log.d("WHIREADER", "Same version, checking the params ["+hasuserrated+"]["+hasuserdenied+"]["+userOpenedTimes+"]");
         if (hasuserrated || hasuserdenied || (userOpenedTimes <= 1)) {

            // This re-reads the count instead of reusing userOpenedTimes, and the two agree
            // because apply updates memory immediately. Counting continues after a rating or a
            // denial, but the result stays false.
            setTotalTimesOpened(appSharedPrefs.getInt("RATEUS_TOTAL_TIMES_OPENED", 0) + 1);
            return false;
         } else {
            resetTotalTimesOpened();
            return true;

         }
      }
   }

   public void resetTotalTimesOpened() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
      appPrefsEditor.apply();
   }

   public int getTotalTimesOpened() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      return appSharedPrefs.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);

   }


   public void setUserRated() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putBoolean("RATEUS_HAS_USER_RATED", true);
      appPrefsEditor.apply();
   }

   public void setUserDenied() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putBoolean("RATEUS_HAS_USER_DENIED", true);
      appPrefsEditor.apply();
   }

   public void setTotalTimesOpened(int times) {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putInt("RATEUS_TOTAL_TIMES_OPENED", times);
      appPrefsEditor.apply();
   }

   /**
    * Saving versionNo here sends later calls to the same-version branch.
    * RATEUS_HAS_USER_ASKED_FIRST_TIME is cleared too, although nothing in this class reads it.
    */
   private void resetRateusParams() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putInt("GAME_CURRENT_VERSION_NO", versionNo);
      appPrefsEditor.putBoolean("RATEUS_HAS_USER_RATED", false);
      appPrefsEditor.putBoolean("RATEUS_HAS_USER_DENIED", false);
      appPrefsEditor.putBoolean("RATEUS_HAS_USER_ASKED_FIRST_TIME", false);
      appPrefsEditor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
      appPrefsEditor.apply();

   }

   //Setting screen help
   public boolean hasShownSettingsHelp() {
      // Stays false until userHadShownSettingsHelp writes true. There is no method to clear it
      // again.
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      return appSharedPrefs.getBoolean("USER_HAD_SHOWN_SETTINGS_HELP", false);
   }

   public void userHadShownSettingsHelp() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putBoolean("USER_HAD_SHOWN_SETTINGS_HELP", true);
      appPrefsEditor.apply();
   }

   /**
    * Works like the settings help flag, but under its own key.
    */
   public boolean hasShownGesturesHelp() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      return appSharedPrefs.getBoolean("USER_HAD_SHOWN_GESTURES_HELP", false);
   }

   public void userHadShownGesturesHelp() {
      SharedPreferences appSharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor appPrefsEditor = appSharedPrefs.edit();
      appPrefsEditor.putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true);
      appPrefsEditor.apply();
   }


}
