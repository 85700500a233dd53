/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (ReaderActivity and its layout_reader.xml). A view that shows one page through the engine.
 */
package com.whiture.apps.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.whiture.apps.reader.data.PageVO;
import com.whiture.apps.reader.engines.PageRenderingEngine;

public class PaperView extends View {

    private PageRenderingEngine renderingEngine;
    private PageVO pageVO;
    private int currentPage;
    private int totalPages;

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderingEngine(PageRenderingEngine renderingEngine) {
        this.renderingEngine = renderingEngine;
        invalidate();
    }

    public void setPageVO(PageVO pageVO) {
        this.pageVO = pageVO;
        invalidate();
    }

    /**
     * The 1-based page number to show.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        invalidate();
    }

    /**
     * Draws nothing until both the engine and a page are set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderingEngine == null || pageVO == null) {
            return;
        }
        renderingEngine.drawPage(canvas, pageVO, currentPage, totalPages);
    }
}
