/*
 * Three maps from id to Channel, which Config.find chooses between by Reference type: channel, dir
 * or popup.
 */
package eu.ixmevik.delfi.model;

import java.util.Map;

public class Objects {
    public Map<String, Channel> channels;
    public Map<String, Channel> dirs;
    public Map<String, Channel> popups;
}
