/*
 * Rebuilds every listed large widget from up to three entries taken from one c(3) call, and each
 * entry fills its own slot with a title, categories, an image and a click target. The same result
 * is reused for every appWidgetId, so all large widgets show the same entries. Each id gets its
 * own RemoteViews, which is pushed with updateAppWidget only after all three slots are set.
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
import com.bumptech.glide.Glide
import eu.ixmevik.webcontainer.widget.LargeWidget

class LargeWidgetUpdater(
    private val widget: LargeWidget,
    private val appWidgetIds: IntArray,
    private val context: Context,
    private val appWidgetManager: AppWidgetManager
) {

    suspend fun update() {
        // apply makes the result the receiver, so the getOrNull calls below index into it; a
        // position past its end yields null, and that slot is left as the layout defines it.
        widget.getRandomTopArticlesUseCase.c(3).apply {
            // A fresh RemoteViews per id keeps one widget's setters out of another widget's
            // update.
            appWidgetIds.forEach { appWidgetId ->
                val views =
                    RemoteViews(context.packageName, LayoutRes.widget_large)
                // set images, texts, and handle clicks for each article
                val firstArticle = getOrNull(0)
                firstArticle?.let { article ->
                    val nSize = Int.MIN_VALUE
                    val appWidgetTarget = WidgetImageTarget(
                        context,
                        nSize,
                        nSize,
                        IdRes.firstArticleImageView,
                        views,
                        appWidgetId
                    )
                    // The first image is loaded straight through Glide as a bitmap, while the
                    // second and third images go through WidgetUtils.loadImage.
                    Glide.with(context.applicationContext).asBitmap().load(article.imageUrl)
                        .into(appWidgetTarget)
                    views.setTextViewText(IdRes.firstArticleTitle, article.title)
                    views.setTextViewText(
                        IdRes.firstArticleCategoriesView,
                        article.categories
                    )
                    // Tapping the first article's layout fires the PendingIntent that
                    // WidgetUtils.articleIntent builds for that article.
                    views.setOnClickPendingIntent(
                        IdRes.firstArticleLayout,
                        WidgetUtils.articleIntent(article, context)
                    )
                }
                val secondArticle = getOrNull(1)
                secondArticle?.let { article ->
                    views.setTextViewText(IdRes.secondArticleTitleView, article.title)
                    views.setTextViewText(
                        IdRes.secondArticleCategoriesView,
                        article.categories
                    )
                    // The second and third images share one square size in pixels, read from
                    // square_image_size and used for both width and height.
                    val size = context.resources.getDimensionPixelSize(DimenRes.square_image_size)
                    val secondAppWidgetTarget = WidgetImageTarget(
                        context,
                        size,
                        size,
                        IdRes.secondArticleImageView,
                        views,
                        appWidgetId
                    )
                    WidgetUtils.loadImage(context, article.imageUrl, secondAppWidgetTarget)
                    views.setOnClickPendingIntent(
                        IdRes.secondArticleLayout,
                        WidgetUtils.articleIntent(article, context)
                    )
                }
                val thirdArticle = getOrNull(2)
                thirdArticle?.let { article ->
                    views.setTextViewText(
                        IdRes.thirdArticleTitleView,
                        article.title
                    )
                    views.setTextViewText(
                        IdRes.thirdArticleCategoriesView,
                        article.categories
                    )
                    val size = context.resources.getDimensionPixelSize(DimenRes.square_image_size)
                    val thirdAppWidgetTarget = WidgetImageTarget(
                        context,
                        size,
                        size,
                        IdRes.thirdArticleImageView,
                        views,
                        appWidgetId
                    )
                    WidgetUtils.loadImage(context, article.imageUrl, thirdAppWidgetTarget)
                    views.setOnClickPendingIntent(
                        IdRes.thirdArticleLayout,
                        WidgetUtils.articleIntent(article, context)
                    )
                }
                // This runs even when no entry came back, so the widget is still refreshed with
                // the bare layout.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
