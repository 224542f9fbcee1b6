package com.soltelix.mainapp.main.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.home.HomeFragment

/**
 * The first screen. It shows for a moment while the app starts, then puts the home screen in its
 * place and opens what the launching intent asks for (a movie link or a notification).
 */
class SplashFragment : BaseFragment() {

    private val handler = Handler(Looper.getMainLooper())
    private val showHome = Runnable {
        val mainActivity = activity as MainActivity? ?: return@Runnable
        mainActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, HomeFragment(), HomeFragment.TAG)
            .commitNowAllowingStateLoss()
        mainActivity.setCurrentFragmentTag(HomeFragment.TAG)
        mainActivity.processIntent(mainActivity.intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler.postDelayed(showHome, SPLASH_DURATION)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(showHome)
        super.onDestroyView()
    }

    companion object {
        val TAG: String = SplashFragment::class.java.name
        private const val SPLASH_DURATION = 1500L
    }
}
