/*
 * A feed block, made of an optional header Content, a list of Content items, and block-level color
 * strings read from parsed data.
 */
package eu.ixmevik.delfi.model;

import java.util.List;

public class Block {
    public String bg_color;
    public String text_color;
    public String timestamp_color;
    public String comment_count_color;
    public String title_comment_color;

    public List<Content> content;

    public Content header;
}
