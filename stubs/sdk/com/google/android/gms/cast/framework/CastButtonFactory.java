// Stand-in for the Cast framework's CastButtonFactory: points a MediaRouteButton (from the served
// androidx.mediarouter) at the receiver app's routes. None exist on this host, so the button shows
// no device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        String receiverId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        button.setRouteSelector(new MediaRouteSelector.Builder()
            .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/" + receiverId)
            .build());
    }
}
