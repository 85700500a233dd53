package com.apps.hindi.india.history.data;

/**
 * One stored bookmark, as LaunchActivity reads it back from the "favoritePage" preference: the
 * titles come from MenuData, the numbers from the stored fields. The font face field is always the
 * literal 0 and nothing reads it, so it is not kept.
 */
public class BookmarkFragment {
    private final String sectionTitle;
    private final String chapterTitle;
    private final String pageContent;
    private final int pageNo;
    private final int readMode;
    private final int fontSize;
    private final int chapterId;
    private final int sectionId;
    private final boolean landscapeMode;

    public BookmarkFragment(String sectionTitle, String chapterTitle, String pageContent, int pageNo, int readMode,
                            int fontSize, int fontFace, int chapterId, int sectionId, boolean landscapeMode) {
        this.sectionTitle = sectionTitle;
        this.chapterTitle = chapterTitle;
        this.pageContent = pageContent;
        this.pageNo = pageNo;
        this.readMode = readMode;
        this.fontSize = fontSize;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
        this.landscapeMode = landscapeMode;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getPageContent() {
        return pageContent;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getReadMode() {
        return readMode;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }
}
