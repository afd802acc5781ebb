/*
 * Holds a discovery's title and text, settable only inside the class; equals and hashCode compare
 * both fields, and two nulls count as equal.
 */
package eu.ixmevik.delfi.model

class FeatureDiscovery
{
    var text: String? = null
        private set

    var title: String? = null
        private set

    override fun equals(other: Any?) = this === other ||
            (other is FeatureDiscovery &&
                    title == other.title &&
                    text == other.text)

    override fun hashCode() = (title?.hashCode() ?: 0) * 31 + (text?.hashCode() ?: 0)

    override fun toString() = "FeatureDiscovery(title=$title, text=$text)"

}
