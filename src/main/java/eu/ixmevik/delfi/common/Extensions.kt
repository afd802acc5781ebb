/*
 * Builds a new Bundle and fills it through a receiver lambda.
 */
package eu.ixmevik.delfi.common

import android.os.Bundle

fun createBundle(initialization: Bundle.() -> Unit) = Bundle().also(initialization)
