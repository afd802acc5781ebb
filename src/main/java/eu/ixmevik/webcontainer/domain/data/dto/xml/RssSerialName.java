/*
 * Supplies an XmlSerialName annotation instance for the element name "rss", with an empty
 * namespace and prefix, built as an object rather than declared. Equality, hashing and text form
 * match what a real annotation of that type would give.
 */
package eu.ixmevik.webcontainer.domain.data.dto.xml;

import ae.f_2;
import nl.adaptivity.xmlutil.serialization.XmlSerialName;

public final class RssSerialName implements XmlSerialName {
    public final String namespace = "";
    public final String prefix = "";
    public final String value = "rss";

    @Override
    public final Class annotationType() {
        return XmlSerialName.class;
    }

    @Override
    public final boolean equals(Object other) {
        // The argument may be any XmlSerialName implementation; all three strings are compared
        // through its accessors with f_2.d.
        if (!(other instanceof XmlSerialName)) return false;

        XmlSerialName that = (XmlSerialName) other;

        if (!f_2.d(this.namespace, that.namespace()))
            return false;
        if (!f_2.d(this.prefix, that.prefix()))
            return false;
        if (!f_2.d(this.value, that.value()))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Follows java.lang.annotation.Annotation: (127 * memberName.hashCode()) ^
        // value.hashCode(), summed over namespace, prefix and value.
        return (0x7F * "namespace".hashCode() ^ this.namespace.hashCode()) +
                (0x7F * "prefix".hashCode() ^ this.prefix.hashCode()) +
                (0x7F * "value".hashCode() ^ this.value.hashCode());
    }

    @Override
    public final String toString() {
        return "@nl.adaptivity.xmlutil.serialization.XmlSerialName(" +
                "namespace=" + this.namespace + ", " +
                "prefix=" + this.prefix + ", " +
                "value=" + this.value + ")";
    }

    @Override
    public final String namespace() {
        return this.namespace;
    }

    @Override
    public final String prefix() {
        return this.prefix;
    }

    @Override
    public final String value() {
        return this.value;
    }
}
