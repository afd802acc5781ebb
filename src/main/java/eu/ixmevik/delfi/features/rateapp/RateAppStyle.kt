package eu.ixmevik.delfi.features.rateapp

enum class RateAppStyle {
    NORMAL,
    FANCY;

    companion object {
        /**
         * Case-insensitive match; returns null instead of throwing on an unknown name.
         */
        fun safeValueOf(name: String) = values().find { it.name.equals(name, true) }
    }
}
