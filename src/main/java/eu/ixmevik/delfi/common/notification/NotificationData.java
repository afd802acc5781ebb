/*
 * Holds one notification's id, title, body and article URL, and converts it to and from a Wearable
 * DataMap. The DataMap constructor and putInDataMap use the same four keys, so writing with one
 * and reading with the other round-trips the values.
 */
package eu.ixmevik.delfi.common.notification;

import com.google.android.gms.wearable.DataMap;

public class NotificationData {
	private int notificationId;
	private String title;
	private String articleBody;
	private String articleUrl;

	public NotificationData(int notificationId, String title, String articleBody, String articleUrl) {
		this.notificationId = notificationId;
		this.title = title;
		this.articleBody = articleBody;
		this.articleUrl = articleUrl;
	}

	/**
	 * A missing key yields DataMap's default, 0 for the id and null for the strings.
	 */
	public NotificationData(DataMap dataMap) {
		this.notificationId = dataMap.getInt("notificationId");
		this.title = dataMap.getString("title");
		this.articleBody = dataMap.getString("articleBody");
		this.articleUrl = dataMap.getString("articleUrl");
	}

	public int getNotificationId() {
		return notificationId;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleBody() {
		return articleBody;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	/**
	 * Writes into the caller's map rather than creating one, overwriting any existing entries
	 * under these keys.
	 */
	public void putInDataMap(DataMap map) {
		map.putInt("notificationId", this.notificationId);
		map.putString("title", this.title);
		map.putString("articleBody", this.articleBody);
		map.putString("articleUrl", this.articleUrl);

	}

	@Override
	public String toString() {
		return "NotificationData{" +
				"notificationId=" + notificationId +
				", title='" + title + '\'' +
				", articleBody='" + articleBody + '\'' +
				", articleUrl='" + articleUrl + '\'' +
				'}';
	}
}
