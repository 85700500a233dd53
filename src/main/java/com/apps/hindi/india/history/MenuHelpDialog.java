/*
 * Shows a help dialog with a fixed title and one padded TextView of page-gesture and menu-bar
 * instructions; touching outside the dialog cancels it.
 */
package com.apps.hindi.india.history;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Last step of the reader's guided tour: explains the page gestures and the menu bar.
 */
public class MenuHelpDialog extends Dialog {

    public MenuHelpDialog(Context context) {
        super(context);
        setTitle("How to read");
        TextView helpText = new TextView(context);
        // Converts 16 dp to pixels so the padding looks the same at every screen density: density
        // 2.0 gives 32 px, and the cast drops any fraction, so 1.5 gives 24 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        helpText.setPadding(padding, padding, padding, padding);
        helpText.setText("Swipe left or tap the right side of the page for the next page.\n"
                + "Swipe right or tap the left side for the previous page.\n"
                + "Tap the middle of the page to show or hide the menu bar.\n\n"
                + "Menu bar: Chapters opens the chapter list, Bookmark saves this page, "
                + "Rotate switches between portrait and landscape, "
                + "Tools changes the colour mode, font size and brightness, "
                + "Search finds a word in the book.");
        setContentView(helpText);
        setCanceledOnTouchOutside(true);
    }
}
