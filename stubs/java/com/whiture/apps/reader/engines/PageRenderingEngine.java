/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (ReaderActivity). Draws one page made by BookMLReader, plus its "current / total" number.
 */
package com.whiture.apps.reader.engines;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.PageVO;
import com.whiture.apps.reader.utils.BookMLReader;

import java.io.File;

public class PageRenderingEngine {

    private final Paint paint;
    private float lineSpacing;
    private float titleFontSize;
    private float headerFontSize;
    private float fontSize;
    private float pageHeadingFontSize;
    private final float textWidth;
    private int fontColor;
    private int pageNumberColor;
    private final float leftMargin;
    private final float topMargin;
    private final boolean imagesExist;

    /**
     * textWidth must be the width given to BookMLReader.loadChapter so lines wrap the same way.
     * The paint is copied, so later changes to the caller's paint are not seen here.
     */
    public PageRenderingEngine(Paint paint, float lineSpacing, float titleFontSize,
            float headerFontSize, float fontSize, float pageHeadingFontSize, float textWidth,
            int fontColor, int pageNumberColor, float leftMargin, float topMargin,
            boolean imagesExist) {
        this.paint = new Paint(paint);
        this.lineSpacing = lineSpacing;
        this.titleFontSize = titleFontSize;
        this.headerFontSize = headerFontSize;
        this.fontSize = fontSize;
        this.pageHeadingFontSize = pageHeadingFontSize;
        this.textWidth = textWidth;
        this.fontColor = fontColor;
        this.pageNumberColor = pageNumberColor;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.imagesExist = imagesExist;
    }

    /**
     * fontColor is for the page text, pageNumberColor for the "current / total" line.
     */
    public void setFontColor(int fontColor, int pageNumberColor) {
        this.fontColor = fontColor;
        this.pageNumberColor = pageNumberColor;
    }

    public void setFontSizes(float titleFontSize, float headerFontSize, float fontSize,
            float pageHeadingFontSize) {
        this.titleFontSize = titleFontSize;
        this.headerFontSize = headerFontSize;
        this.fontSize = fontSize;
        this.pageHeadingFontSize = pageHeadingFontSize;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Draws the page's commands from topMargin + lineSpacing down, then "currentPage / totalPages"
     * centred on the last pageHeadingFontSize + lineSpacing of the canvas. The page box given to
     * BookMLReader should be the canvas height minus topMargin.
     */
    public void drawPage(Canvas canvas, PageVO page, int currentPage, int totalPages) {
        float bottom = canvas.getHeight() - (pageHeadingFontSize + lineSpacing);
        float y = topMargin + lineSpacing;

        for (CommandVO command : page.getCommands()) {
            if (command.commandType == CommandVO.COMMAND_TYPE.IMAGE) {
                if (imagesExist) {
                    y = drawImage(canvas, command.script, y, bottom);
                }
                continue;
            }

            float textSize = BookMLReader.getTextSize(command.commandType, titleFontSize,
                    headerFontSize, fontSize);

            for (String line : BookMLReader.wrapText(paint, command.script, textSize,
                    command.commandType == CommandVO.COMMAND_TYPE.TITLE, textWidth)) {
                paint.setColor(fontColor);
                canvas.drawText(line, leftMargin, y + textSize, paint);
                y += textSize + lineSpacing;
            }
        }

        String pageNumber = currentPage + " / " + totalPages;
        paint.setTextSize(pageHeadingFontSize);
        paint.setFakeBoldText(false);
        paint.setColor(pageNumberColor);
        float x = leftMargin + (textWidth - paint.measureText(pageNumber)) / 2;
        canvas.drawText(pageNumber, x, canvas.getHeight() - lineSpacing, paint);
    }

    /**
     * Draws the image at path scaled to the text width, and no lower than bottom, keeping its
     * shape as BookMLReader measured it. Returns the y below it, or y itself if nothing was drawn.
     */
    private float drawImage(Canvas canvas, String path, float y, float bottom) {
        if (!new File(path).isFile()) {
            return y;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return y;
        }
        float scale = Math.min(textWidth / bitmap.getWidth(), (bottom - y) / bitmap.getHeight());
        if (scale <= 0) {
            return y;
        }
        float imageHeight = bitmap.getHeight() * scale;
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(Math.round(leftMargin), Math.round(y),
                Math.round(leftMargin + bitmap.getWidth() * scale), Math.round(y + imageHeight));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return y + imageHeight + lineSpacing;
    }
}
