/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (ReaderActivity). One chapter split into pages. BookMLReader always gives at least one page.
 */
package com.whiture.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class ChapterVO {

    private final List<PageVO> pages = new ArrayList<>();

    /**
     * The live list, so BookMLReader adds to it directly.
     */
    public List<PageVO> getPages() {
        return pages;
    }
}
