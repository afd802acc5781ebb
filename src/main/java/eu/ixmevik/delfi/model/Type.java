/*
 * Kinds of Reference; Config.find has maps only for dir, channel and popup, so an external
 * Reference never resolves to a Channel.
 */
package eu.ixmevik.delfi.model;

public enum Type {
    dir, channel, popup, external
}
