/*
 * Serializable author record, with a display name and an avatar URL, carried in a Content item's
 * authors list.
 */
package eu.ixmevik.delfi.model;

import java.io.Serializable;

public class Author implements Serializable {
    public String name;
    public String avatar_url;
}
