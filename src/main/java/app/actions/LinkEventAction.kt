/*
 * Passes the stored Uri and its stored InputEvent together to the router's routeEvent.
 */
package app.actions

import android.net.Uri
import android.view.InputEvent

class LinkEventAction(
    private val controller: ActionController,
    private val uri: Uri,
    private val event: InputEvent,
) {
    suspend fun execute() {
        controller.router.routeEvent(uri, event)
    }
}
