/*
 * Named int values for views of a three-article layout, an error panel with retry button, progress
 * indicators, a logo and a swipe-refresh container.
 */
package app.main;

public abstract class IdRes {
  /**
   * Like the other holders, these are static but not final, so each read returns whatever value
   * was last assigned.
   */
  public static int appIcon = 2131296334;
  public static int articleLayout = 2131296336;
  public static int categoriesView = 2131296361;
  public static int container = 2131296391;
  public static int divider = 2131296422;
  public static int errorImageView = 2131296443;
  public static int errorRetryButton = 2131296444;
  public static int errorTextView = 2131296445;
  public static int fallibleProgressView = 2131296450;
  /**
   * Each of the first, second and third articles has layout, image view, categories view and title
   * values, but the first uses firstArticleTitle while the others end in TitleView, so search by
   * exact name.
   */
  public static int firstArticleCategoriesView = 2131296455;
  public static int firstArticleImageView = 2131296456;
  public static int firstArticleLayout = 2131296457;
  public static int firstArticleTitle = 2131296458;
  public static int imageLayout = 2131296492;
  public static int imageView = 2131296493;
  public static int logoView = 2131296516;
  public static int placeholderView = 2131296631;
  public static int progressAppIcon = 2131296638;
  public static int progressBar = 2131296639;
  public static int root = 2131296653;
  public static int secondArticleCategoriesView = 2131296677;
  public static int secondArticleImageView = 2131296678;
  public static int secondArticleLayout = 2131296679;
  public static int secondArticleTitleView = 2131296680;
  public static int simple = 2131296690;
  public static int swipeRefreshLayout = 2131296723;
  public static int thirdArticleCategoriesView = 2131296755;
  public static int thirdArticleImageView = 2131296756;
  public static int thirdArticleLayout = 2131296757;
  public static int thirdArticleTitleView = 2131296758;
  public static int titleView = 2131296762;
}
