/*
 * Fills every listed small widget with one entry's title, image and click target; unlike the
 * medium layout, it sets no categories text. An empty result from c(1) skips the let block and
 * leaves every widget untouched. Each id gets its own RemoteViews, built from the same entry.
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
import eu.ixmevik.webcontainer.widget.SmallWidget

class SmallWidgetUpdater(
    private val widget: SmallWidget,
    private val appWidgetIds: IntArray,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager
) {

    suspend fun update() {
        widget.getRandomTopArticlesUseCase.c(1).firstOrNull()?.let { article ->
            // create an instance of the AppWidgetTarget for the image
            appWidgetIds.forEach { appWidgetId ->
                val views =
                    RemoteViews(context.packageName, LayoutRes.widget_small)
                views.setTextViewText(IdRes.titleView, article.title)
                // Width and height come from two separate dimension resources, so this image
                // target need not be square, unlike the medium and large ones.
                val appWidgetTarget = WidgetImageTarget(
                    context,
                    context.resources.getDimensionPixelSize(DimenRes.small_widget_width),
                    context.resources.getDimensionPixelSize(DimenRes.small_widget_height),
                    IdRes.imageView,
                    views,
                    appWidgetId
                )
                WidgetUtils.loadImage(context, article.imageUrl, appWidgetTarget)
                views.setOnClickPendingIntent(
                    IdRes.articleLayout,
                    WidgetUtils.articleIntent(article, context)
                )
                // Pushed once per id, after the image load has been started through
                // WidgetUtils.loadImage.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
