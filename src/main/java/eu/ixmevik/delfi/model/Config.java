/*
 * Top-level configuration: the front page, menus and navbar hold References, and objects maps ids
 * to Channel definitions by kind. resolve turns a Reference into its Channel.
 */
package eu.ixmevik.delfi.model;

import java.util.List;

public class Config {
    public Reference frontpage;
    public List<Menu> pre_menu;
    public List<Menu> menu;
    public List<Reference> navbar;
    public Objects objects = new Objects();

    /**
     * The Channel found is the shared map entry, so stamping the reference here overwrites that
     * field for every holder of the same Channel.
     */
    public Channel resolve(Reference reference) {
        Channel result = find(reference);
        if (result != null) result.reference = reference;
        return result;
    }

    private Channel find(Reference reference) {
        if (reference == null) return null;

        // The external type has no map and falls through to null, as does an id that is missing
        // from its map.
        switch (reference.type) {
            case channel:
                return objects.channels.get(reference.id);
            case dir:
                return objects.dirs.get(reference.id);
            case popup:
                return objects.popups.get(reference.id);
        }

        return null;
    }
}
