/*
 * Delegates to the controller's router prefetch and returns that call's result.
 */
package app.actions

class PrefetchAction(private val controller: ActionController) {
    suspend fun execute() = controller.router.prefetch()
}
