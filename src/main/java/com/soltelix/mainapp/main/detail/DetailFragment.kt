package com.soltelix.mainapp.main.detail

import android.view.View
import android.widget.TextView
import com.soltelix.base.api.model.UserVerifyStatus
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DetailViewModel
import unnamed.IntCallback
import unnamed.UserDataViewModel
import unnamed.ViewIds

class DetailFragment  : BaseFragment() {

  private val userDataViewModel: UserDataViewModel by sharedViewModel()
  private val detailViewModel: DetailViewModel by viewModel()

  object NoOpListener : IntCallback {
    override fun onValue(value: Int) {
      // Intentionally ignores the value
    }
  }

  /**
   * Runs one deferred action chosen by kind. Every branch first checks that the fragment is
   * neither detached nor destroyed, so a post that outlives the fragment does nothing.
   */
  class DetailVisibilityRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
      when (kind) {
        0 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            val skipTextView = target.view?.findViewById<TextView>(ViewIds.btn_skip_intro)
            skipTextView?.visibility = View.GONE
          }
        }
        1 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            target.reloadAdmobInterstitial()
          }
        }
        2 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            target.runScheduledStepTwo()
          }
        }
        3 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            target.runScheduledStepThree()
          }
        }
        4 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            target.mopubInterstitial?.load()
          }
        }
        5 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            target.runScheduledStepFive()
          }
        }
        6 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            (target as DetailFragment).loadCustomInterstitial()
          }
        }
        7 -> {
          if (!(target as DetailFragment).isDetached && !target.destroyed) {
            (target as DetailFragment).loadUnityRewarded()
          }
        }
        else -> {
          // Any kind outside 0..7 throws instead of being ignored.
          throw NullPointerException()
        }
      }
    }
  }

  /**
   * Kind 0 counts a watch and may start a verify request; kind 1 credits the video bonus. Other
   * kinds throw.
   */
  class DetailActionRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {

      when (kind) {
        0 -> {
          // Count watches up to five, then ask unverified users to verify from the second watch on
          val detailViewModel = (target as DetailFragment).getMovieViewModel()
          val currentWatchCount = detailViewModel.appPreferences.sharedPreferences.getInt("number_watch_anime", 0)
          // The counter stops at 5: a stored 4 becomes 5, and later calls leave it at 5.
          if (currentWatchCount <= 4) {
            detailViewModel.appPreferences.sharedPreferences.edit()
              .putInt("number_watch_anime", currentWatchCount + 1).apply()
          }
          val playerViewModel = target.getPlayerState()
          // Missing user info is treated as not verified.
          val userVerifyStatus = target.getAppSettings().userInfo.value?.verified
            ?: UserVerifyStatus.NOT_VERIFY.status
          // The counter is re-read after the write. A first watch (0 to 1) skips the request, and
          // every later watch by an unverified user sends it.
          if (userVerifyStatus != UserVerifyStatus.VERIFIED.status &&
            playerViewModel.appPreferences.sharedPreferences.getInt("number_watch_anime", 0) >= 2
          ) {
            val compositeDisposable = playerViewModel.compositeDisposable
            val remoteDataSource = playerViewModel.movieRepository.remoteDataSource
            val verifyRequest = remoteDataSource.movieApi.verifyUser().retrofitResponseToResult()
              .e(remoteDataSource.schedulers.io())
              .b(remoteDataSource.schedulers.androidMainThread())
            val verifyObserver = playerViewModel.UserVerifyObserver()
            verifyRequest.c(verifyObserver)
            // The observer is also handed to the view model's compositeDisposable.
            compositeDisposable.b(verifyObserver)
          }
        }
        1 -> {
          val userViewModel = (target as DetailFragment).getUserViewModel()
          val coinLiveData = userViewModel.coinConfigLiveData.value
          // Without coin config the bonus is 10. The same amount is reported and added to coins,
          // so a videoBonus of 25 adds 25.
          val galCount = coinLiveData?.videoBonus ?: 10
          target.getPlayerState().rewardVideoBonus(target.getAppSettings().getGalsCount(), galCount)
          target.coins += galCount
        }
        else -> {
          throw NullPointerException()
        }
      }


    }
  }
}
