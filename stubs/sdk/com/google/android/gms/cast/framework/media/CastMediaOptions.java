// Stand-in for the Cast framework's CastMediaOptions: the stand-in draws no media notification or
// controller of its own, so the options are only taken.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    public static final class Builder {
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setImagePicker(ImagePicker imagePicker) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
