/*
 * Label with a title, a type and links, where Links holds a single Android-specific string.
 */
package eu.ixmevik.delfi.model;

public class Label {
    public static class Links {
        public String android;
    }

    public String title;
    public String type;
    public Links links;
}
