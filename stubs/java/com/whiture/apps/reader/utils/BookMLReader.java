/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (ReaderActivity). Reads one chapter of a BML asset file and splits it into pages.
 *
 * File format, one item a line (UTF-8):
 *   ~~chapter~~N~~Title   starts chapter N, the title becomes a TITLE command
 *   ~~header~~Text        a HEADER command
 *   ~~image~~file         an IMAGE command, the bitmap read from contentPath + file
 *   anything else         a PARAGRAPH command; empty lines are skipped
 */
package com.whiture.apps.reader.utils;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.whiture.apps.reader.data.ChapterVO;
import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.PageVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BookMLReader {

    private static final String CHAPTER_TAG = "~~chapter~~";
    private static final String HEADER_TAG = "~~header~~";
    private static final String IMAGE_TAG = "~~image~~";

    private String assetPath;

    /**
     * Remembers the asset file, for example "bml/part3.bml", that loadChapter reads.
     */
    public void init(String assetPath) {
        this.assetPath = assetPath;
    }

    /**
     * Reads chapter chapterNo and splits it into pages of width × height. The first line of a page
     * starts lineSpacing below the page top, and the bottom pageHeadingFontSize + lineSpacing is
     * kept for the page number, the same layout PageRenderingEngine.drawPage uses. A paragraph
     * that runs over a page bottom becomes one PARAGRAPH command on each page it touches.
     *
     * @throws IOException if the asset cannot be read or has no such chapter
     */
    public ChapterVO loadChapter(int chapterNo, AssetManager assets, Paint paint, float width,
            float height, float titleFontSize, float headerFontSize, float fontSize,
            float pageHeadingFontSize, float lineSpacing, String contentPath, boolean nativeText)
            throws IOException {
        // nativeText is always false from the app and its meaning is unknown, so it is unused.
        List<CommandVO> commands = readChapter(chapterNo, assets, contentPath);

        // A copy, so drawing with the app's paint on the UI thread cannot change it mid-measure.
        Paint measurePaint = new Paint(paint);
        float top = lineSpacing;
        float bottom = height - (pageHeadingFontSize + lineSpacing);

        ChapterVO chapter = new ChapterVO();
        PageVO page = new PageVO();
        chapter.getPages().add(page);
        float y = top;

        for (CommandVO command : commands) {
            if (command.commandType == CommandVO.COMMAND_TYPE.IMAGE) {
                float imageHeight = getImageHeight(command.script, width, bottom - top);
                if (imageHeight <= 0) {
                    continue;
                }
                if (y + imageHeight > bottom && y > top) {
                    page = new PageVO();
                    chapter.getPages().add(page);
                    y = top;
                }
                page.getCommands().add(command);
                y += imageHeight + lineSpacing;
                continue;
            }

            float textSize = getTextSize(command.commandType, titleFontSize, headerFontSize, fontSize);

            // Single spaces make every wrapped line an exact piece of text, so each page's part
            // is a substring that wraps again into the same lines when drawn.
            String text = command.script.trim().replaceAll(" +", " ");
            List<String> lines = wrapText(measurePaint, text, textSize,
                    command.commandType == CommandVO.COMMAND_TYPE.TITLE, width);
            int partStart = -1;
            int partEnd = 0;

            for (String line : lines) {
                if (y + textSize + lineSpacing > bottom && y > top) {
                    if (partStart >= 0) {
                        page.getCommands().add(new CommandVO(command.commandType,
                                text.substring(partStart, partEnd)));
                        partStart = -1;
                    }
                    page = new PageVO();
                    chapter.getPages().add(page);
                    y = top;
                }
                int lineStart = text.indexOf(line, partEnd);
                if (partStart < 0) {
                    partStart = lineStart;
                }
                partEnd = lineStart + line.length();
                y += textSize + lineSpacing;
            }

            if (partStart >= 0) {
                page.getCommands().add(new CommandVO(command.commandType,
                        text.substring(partStart, partEnd)));
            }
        }

        return chapter;
    }

    /**
     * The text size of a title, a header or a paragraph; page splitting and drawing both use it.
     */
    public static float getTextSize(CommandVO.COMMAND_TYPE type, float titleFontSize,
            float headerFontSize, float fontSize) {
        if (type == CommandVO.COMMAND_TYPE.TITLE) {
            return titleFontSize;
        }
        return type == CommandVO.COMMAND_TYPE.HEADER ? headerFontSize : fontSize;
    }

    /**
     * Sets paint to textSize and boldness, then splits text on spaces into lines no wider than
     * width. A word wider than a line is broken by characters. Page splitting and drawing both
     * use this, so drawn lines always match the pages. The paint is left set up for drawing.
     */
    public static List<String> wrapText(Paint paint, String text, float textSize, boolean bold,
            float width) {
        paint.setTextSize(textSize);
        paint.setFakeBoldText(bold);

        List<String> lines = new ArrayList<>();
        String line = "";

        for (String word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            String joined = line.isEmpty() ? word : line + " " + word;
            if (paint.measureText(joined) <= width) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            line = word;
            while (!line.isEmpty() && paint.measureText(line) > width) {
                int end = fitCharacters(paint, line, width);
                lines.add(line.substring(0, end));
                line = line.substring(end);
            }
        }

        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Returns how many chars from the start of word fit in width, never less than one character.
     */
    private static int fitCharacters(Paint paint, String word, float width) {
        int end = Character.charCount(word.codePointAt(0));
        while (end < word.length()) {
            int next = end + Character.charCount(word.codePointAt(end));
            if (paint.measureText(word, 0, next) > width) {
                break;
            }
            end = next;
        }
        return end;
    }

    /**
     * Collects the commands of chapter chapterNo, from its marker line to the next marker.
     */
    private List<CommandVO> readChapter(int chapterNo, AssetManager assets, String contentPath)
            throws IOException {
        List<CommandVO> commands = new ArrayList<>();
        boolean found = false;

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(assets.open(assetPath), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();

                if (line.startsWith(CHAPTER_TAG)) {
                    if (found) {
                        break;
                    }
                    String[] parts = line.substring(CHAPTER_TAG.length()).split("~~", 2);
                    found = parts[0].trim().equals(String.valueOf(chapterNo));
                    if (found && parts.length > 1) {
                        commands.add(new CommandVO(CommandVO.COMMAND_TYPE.TITLE, parts[1]));
                    }
                } else if (!found || line.isEmpty()) {
                    continue;
                } else if (line.startsWith(HEADER_TAG)) {
                    commands.add(new CommandVO(CommandVO.COMMAND_TYPE.HEADER,
                            line.substring(HEADER_TAG.length())));
                } else if (line.startsWith(IMAGE_TAG)) {
                    commands.add(new CommandVO(CommandVO.COMMAND_TYPE.IMAGE,
                            contentPath + line.substring(IMAGE_TAG.length()).trim()));
                } else {
                    commands.add(new CommandVO(CommandVO.COMMAND_TYPE.PARAGRAPH, line));
                }
            }
        } finally {
            reader.close();
        }

        if (!found) {
            throw new IOException("chapter " + chapterNo + " not found");
        }
        return commands;
    }

    /**
     * The drawn height of the image at path, scaled to width and at most maxHeight, or 0 when the
     * file is missing or does not decode.
     */
    private static float getImageHeight(String path, float width, float maxHeight) {
        if (!new File(path).isFile()) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        float scale = Math.min(width / options.outWidth, maxHeight / options.outHeight);
        return options.outHeight * scale;
    }
}
