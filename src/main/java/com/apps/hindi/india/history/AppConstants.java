/*
 * Shared constants for the reader: preference file and key names, default reader setting indices,
 * and keys for promotion data. ReaderApplication opens the preference file by APP_PREF_KEY and
 * stores APP_OPENED_FIRST_TIME inside it.
 */
package com.apps.hindi.india.history;

/**
 * Shared preference keys and default reader settings used across the app.
 */

public  class AppConstants {

   // Must have attributes
   public static final String APP_PREF_KEY = "WHITURE_READER_APP";
   /**
    * The entries from here to LAST_READ_ORIENTATION are key names inside the APP_PREF_KEY file,
    * not file names.
    */
   public static final String LAST_READ_PAGE = "page";
   public static final String APP_PREF_FAVORITE_PAGE = "favoritePage";
   public static final String LAST_READ_LAYOUT = "layout";
   public static final String LAST_READ_CHAPTER = "chapter";
   public static final String LAST_READ_FONT_SIZE = "fontSize";
   public static final String APP_OPENED_FIRST_TIME = "hasAppOpenedOnce";
   public static final String LAST_READ_SECTION = "section";
   public static final String LAST_READ_ORIENTATION = "orientation";
   public static final int    DEFAULT_FONT_FACE_INDEX = 0;
   public static final int    DEFAULT_FONT_SIZE_INDEX = 2;
   public static final int    DEFAULT_READ_MODE_INDEX = 1;
   public static final boolean DEFAULT_SCREEN_ORIENTATION = false;

   //PromotApp Related configurations
   public static final String APP_PROMOTION_DATA = "app_promotion_data";
   public static final String APP_PREF_DOWNLOAD = "APP_PREF_DOWNLOAD";



}
