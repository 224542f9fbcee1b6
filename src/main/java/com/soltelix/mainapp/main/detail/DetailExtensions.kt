package com.soltelix.mainapp.main.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.soltelix.base.api.model.Server
import unnamed.DetailViewModel
import unnamed.UserDataViewModel

// What the detail screen reads from its view models beyond their own members.

/** Bought premium or ad removal; no purchase is made in this app, so both stay false. */
val UserDataViewModel.isPremium get() = appPreferences.preferences.getBoolean("is_premium", false)
val UserDataViewModel.isAdsRemoved get() = appPreferences.preferences.getBoolean("is_ads_removed", false)

/** The number of comments in all. */
val DetailViewModel.commentTotal: LiveData<Int> get() = Transformations.map(comments) { it.totalItems ?: 0 }
/** The number of episodes in all. */
val DetailViewModel.episodeTotal: LiveData<Int> get() = Transformations.map(episodeListData) { it.totalItems ?: 0 }
/** An episode plays, so a download asked for names it rather than the selected row. */
val DetailViewModel.isPlaying get() = playingEpisode != null
val DetailViewModel.isSeries get() = movieDetail.value?.movieType?.equals("Movie", true) == false
/** The episode whose download links were fetched, so the one downloaded. */
val DetailViewModel.downloadingEpisode get() = downloadEpisode?.episodeData

fun Server.setSelected(selected: Boolean) {
    isSelected = selected
}
