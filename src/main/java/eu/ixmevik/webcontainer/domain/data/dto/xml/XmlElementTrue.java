/*
 * Stands in for an xmlutil XmlElement annotation whose value is fixed at true. It equals any
 * XmlElement that reports true, and its hash is 127 times the hash of "value", XOR Boolean.TRUE's
 * hash, as the annotation contract requires.
 */
package eu.ixmevik.webcontainer.domain.data.dto.xml;

import nl.adaptivity.xmlutil.serialization.XmlElement;

public final class XmlElementTrue implements XmlElement {

    @Override
    public final Class annotationType() {
        return XmlElement.class;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof XmlElement)) return false;

        XmlElement that = (XmlElement) other;

        if (true != that.value())
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return (0x7F * "value".hashCode() ^ ((Boolean) true).hashCode());
    }

    @Override
    public final String toString() {
        return "@nl.adaptivity.xmlutil.serialization.XmlElement(" +
                "value=true)";
    }

    @Override
    public final boolean value() {
        return true;
    }
}
