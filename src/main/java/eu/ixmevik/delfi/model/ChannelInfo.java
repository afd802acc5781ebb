/*
 * Serializable name and color of the channel that a Content item belongs to.
 */
package eu.ixmevik.delfi.model;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    public String name;
    public String color;
}
