/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (ReaderActivity). One piece of page content: a title, header, paragraph part or image.
 */
package com.whiture.apps.reader.data;

public class CommandVO {

    public enum COMMAND_TYPE { TITLE, HEADER, PARAGRAPH, IMAGE }

    public COMMAND_TYPE commandType;

    /**
     * The text for TITLE, HEADER and PARAGRAPH. For IMAGE it is the full file path, the content
     * path followed by the file name.
     */
    public String script;

    public CommandVO(COMMAND_TYPE commandType, String script) {
        this.commandType = commandType;
        this.script = script;
    }
}
