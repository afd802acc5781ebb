/*
 * Forwards its stored Uri to the controller's router through routeUri.
 */
package app.actions

import android.net.Uri

class LinkAction(private val controller: ActionController, private val uri: Uri) {
    suspend fun execute() {
        controller.router.routeUri(uri)
    }
}
