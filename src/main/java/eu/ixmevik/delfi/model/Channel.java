/*
 * Channel definition held in Config's object maps. resolve sets the reference field to the
 * Reference used to look it up; the other fields come from parsed data.
 */
package eu.ixmevik.delfi.model;

import java.util.List;

public class Channel {
    public Reference reference;
    public String feed;
    public String id;
    public String url;
    public String title;
    public String type;
    public String logo;
    public Label label;
    public List<Reference.HeaderButton> header_buttons;
}
