/*
 * Paging data carried by Response; its only field, next, is filled from parsed data.
 */
package eu.ixmevik.delfi.model;

public class Cursor {
    public String next;
}
