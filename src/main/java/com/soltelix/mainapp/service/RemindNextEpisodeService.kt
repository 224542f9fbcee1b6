package com.soltelix.mainapp.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.soltelix.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.LocalDataSource

/**
 * Runs a day after the app was left and reminds the user of the title watched last; the
 * notification opens it. Without a watch history nothing is posted.
 */
class RemindNextEpisodeService(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    override fun doWork(): Result {
        val lastWatched = get<LocalDataSource>().movieHistoryDao().getAll().firstOrNull() ?: return Result.success()
        val text = applicationContext.getString(R.string.remind_next_episode_message, lastWatched.movieName ?: "")
        postReminder(applicationContext, NOTIFICATION_ID, text, lastWatched.movieId)
        return Result.success()
    }

    companion object {
        private const val NOTIFICATION_ID = 1002
    }
}
