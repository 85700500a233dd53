/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (ReaderActivity). One page: the commands drawn on it, top to bottom.
 */
package com.whiture.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class PageVO {

    private final List<CommandVO> commands = new ArrayList<>();

    /**
     * The live list, so BookMLReader adds to it directly.
     */
    public List<CommandVO> getCommands() {
        return commands;
    }
}
