// Stand-in for the Android support library's NotificationCompat, as this project calls it.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		/** Title. */
		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Small icon. */
		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** Content intent. */
		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setProgress(int max, int progress, boolean indeterminate) {
			builder.setProgress(max, progress, indeterminate);
			return this;
		}

		/** Ongoing. */
		public Builder setOngoing(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		/** Builds the notification. */
		public Notification build() {
			return builder.build();
		}
	}
}
