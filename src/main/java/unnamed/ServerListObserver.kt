/*
 * Reacts to a new server list for the detail screen by refreshing the server dialog. The dialog
 * title names the current episode, and the adapter gets the list and an ad-availability flag. The
 * list or the empty text is shown before the dialog opens. A null list changes nothing.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mopub.mobileads.MoPubRewardedVideos
import com.unity3d.ads.UnityAds
import com.soltelix.R
import com.soltelix.base.api.model.ServerData
import com.soltelix.mainapp.main.detail.DetailFragment

class ServerListObserver(
  val fragment: DetailFragment
) : Observer<List<ServerData>> {

  override fun onChanged(servers: List<ServerData>?) {
    if (servers != null) {
      with(fragment) {
        // Update dialog title with the chosen episode
        // The title names the chosen episode only while an episode number is set.
        if (episodeNumber != null) {
          detailViewModel.currentEpisode?.title?.also {
            val title = "${getString(R.string.choose_server)} - $it"
            serverDialog?.findViewById<TextView>(R.id.tv_title_dialog)?.text = title
          }
        }
        // Update server list view
        serverAdapter?.apply {
          // isAdAvailable is true when any of four rewarded-ad sources is ready; a missing ad
          // object or missing rewarded id counts as not ready.
          val tapjoyReady = tapjoyRewarded?.isContentReady ?: false
          val unityReady = userDataViewModel.adDataLiveData.value?.unityData?.rewardedId
              ?.let(UnityAds::isReady) ?: false
          val admobReady = rewardedAd?.isLoaded ?: false
          val mopubReady = userDataViewModel.adDataLiveData.value?.mopubData?.rewardedId
              ?.let(MoPubRewardedVideos::hasRewardedVideo) ?: false
          isAdAvailable = unityReady || tapjoyReady || admobReady || mopubReady

          notifyDataSetChanged()
          this.servers = servers
          notifyDataSetChanged()
        }
        // Show server options
        serverDialog?.findViewById<RecyclerView>(R.id.rcv_server)?.apply { goneIf(servers.isEmpty()) }
        // Show empty text if no server found
        serverDialog?.findViewById<TextView>(R.id.tv_empty)?.apply { goneIf(servers.isNotEmpty()) }
        serverDialog?.show()
      }
    }
  }
}
