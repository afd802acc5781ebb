/*
 * Fills every listed medium widget with one entry's title, categories, a square image and a click
 * target. If c(1) yields no first element, the let block is skipped and no widget is updated at
 * all. Otherwise each id gets its own RemoteViews, built from the same entry and then pushed.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import app.image.WidgetImageTarget
import app.main.DimenRes
import app.main.IdRes
import app.main.LayoutRes
import app.util.WidgetUtils
import eu.ixmevik.webcontainer.widget.MediumWidget

class MediumWidgetUpdater(
    private val widget: MediumWidget,
    private val appWidgetIds: IntArray,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager
) {

    suspend fun update() {
        widget.getRandomTopArticlesUseCase.c(1).firstOrNull()?.let { article ->
            // create an instance of the AppWidgetTarget for the image
            appWidgetIds.forEach { appWidgetId ->
                val views =
                    RemoteViews(context.packageName, LayoutRes.widget_medium)
                views.setTextViewText(IdRes.titleView, article.title)
                views.setTextViewText(IdRes.categoriesView, article.categories)
                // The image target gets the same pixel size for width and height, taken from
                // square_image_size.
                val size = context.resources.getDimensionPixelSize(DimenRes.square_image_size)
                val appWidgetTarget = WidgetImageTarget(
                    context,
                    size,
                    size,
                    IdRes.imageView,
                    views,
                    appWidgetId
                )
                WidgetUtils.loadImage(context, article.imageUrl, appWidgetTarget)
                // Tapping the article layout fires the PendingIntent that
                // WidgetUtils.articleIntent builds.
                views.setOnClickPendingIntent(
                    IdRes.articleLayout,
                    WidgetUtils.articleIntent(article, context)
                )
                // Pushed once per id, after the image load has been started and the click target
                // set.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
