/*
 * Titled menu group of References; items starts as an empty list rather than null.
 */
package eu.ixmevik.delfi.model;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    public String title;
    public List<Reference> items = new ArrayList<Reference>();
}
