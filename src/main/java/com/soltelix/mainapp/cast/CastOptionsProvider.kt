/*
 * Builds the Cast framework's options each time it asks for them. The receiver application id is
 * read from shared preferences. The media notification gets six transport actions and opens
 * ExpandedControlsActivity, which also serves as the expanded controller, and a nested image
 * picker chooses the artwork. Launch options allow Android receivers, the reconnection service is
 * on, and no further session providers are offered.
 */
package com.soltelix.mainapp.cast

import android.content.Context
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage
import java.util.ArrayList

class CastOptionsProvider : OptionsProvider {

  override fun getCastOptions(context: Context): CastOptions {
    // The id is read from the private "wiwi_pref" preferences on every call. The getString default
    // covers a missing key and the elvis covers a key stored with a null value, so appId is never
    // null.
    val pres = context.getSharedPreferences("wiwi_pref", Context.MODE_PRIVATE)
    val appId = pres.getString(
      "google_cast_app_id",
      "YOUR_CAST_APP_ID"
    ) ?: "YOUR_CAST_APP_ID"
    val buttonActions: MutableList<String> = ArrayList()
    var compatButtonActionsIndices: IntArray? = null
    buttonActions.add(MediaIntentReceiver.ACTION_SKIP_PREV)
    buttonActions.add(MediaIntentReceiver.ACTION_REWIND)
    buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK)
    buttonActions.add(MediaIntentReceiver.ACTION_FORWARD)
    buttonActions.add(MediaIntentReceiver.ACTION_SKIP_NEXT)
    buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING)
    // These indices point into buttonActions, so the compact notification shows rewind and
    // play/pause. Inserting or reordering actions above changes which two buttons appear there.
    compatButtonActionsIndices = intArrayOf(1, 2)
    val notificationOptions: NotificationOptions = NotificationOptions.Builder()
      .setActions(buttonActions, compatButtonActionsIndices)
      .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
      .build()
    val castImagePicker = CastImagePicker()
    val mediaOptions: CastMediaOptions = CastMediaOptions.Builder()
      .setNotificationOptions(notificationOptions)
      .setImagePicker(castImagePicker)
      .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name).build()
    val launchOptions = LaunchOptions.Builder()
      .setAndroidReceiverCompatible(true).build()
    return CastOptions.Builder()
      .setReceiverApplicationId(appId)
      .setCastMediaOptions(mediaOptions)
      .setLaunchOptions(launchOptions)
      .setEnableReconnectionService(true)
      .build()
  }

  override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
    return null
  }

  inner class CastImagePicker : ImagePicker() {

    override fun onPickImage(mediaMetadata: MediaMetadata?, imageHints: ImageHints): WebImage? {
      // Null metadata and metadata without images both fall through to the final return null.
      if (mediaMetadata?.hasImages() == true) {
        val images = mediaMetadata.images
        if (images == null || images.isEmpty()) {
          return null
        } else if (images.size == 1) {
          return images[0]
        }

        // Any known image type gets the second image, unknown types the first
        return if (imageHints.type != 0) {
          // Media loaded through DetailFragment.buildMediaInfo carries its thumbnail twice, so for
          // that media both branches return the same picture.
          images[1]
        } else {
          images[0]
        }
      }
      return null
    }
  }
}
