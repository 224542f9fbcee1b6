/*
 * Checks the reminder jobs that closing the app schedules through WorkManager. A history row is
 * written through the Koin-provided LocalDataSource, and the activity is taken through to destroy.
 * The enqueued jobs are then found by tag, their stored specs read, and each is started at once by
 * id. Posted notifications are read from the shadowed NotificationManager, and the next-episode
 * one's tap intent starts the app again.
 */
package com.soltelix.mainapp.main

import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.testing.onIo
import com.soltelix.testing.startApp
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LocalDataSource
import unnamed.MovieHistory
import java.util.concurrent.TimeUnit

/** Leaving the app schedules the reminders; each posts its notification when the system runs it. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun leavingSchedulesTheRemindersAndTheNextEpisodeOneOpensThatTitle() {
        val context = RuntimeEnvironment.getApplication()
        val controller = startApp()
        val history = GlobalContext.get().get<LocalDataSource>().movieHistoryDao()
        // Database work runs through onIo, off the main thread; this row gives the next-episode
        // reminder a title to name.
        onIo { history.insert(MovieHistory(3, "Paper Comets", null, null, null, null, "2", null, 1000L, null)) }
        controller.pause().stop().destroy()

        val work = WorkManagerImpl.getInstance(context)
        // The start cancels those of an earlier visit, leaving the ones this exit enqueued.
        val (use, next) = listOf("remind_use_app", "remind_next_episode").map { tag ->
            WorkManager.getInstance(context).getWorkInfosByTag(tag).get().single { it.state == WorkInfo.State.ENQUEUED }
        }
        // The WorkSpec rows come from WorkManager's own database, read off the main thread as
        // well.
        val (useSpec, nextSpec) = onIo { listOf(use, next).map { work.workDatabase.workSpecDao().getWorkSpec(it.id.toString())!! } }
        // The use-app reminder repeats every 96 hours and also waits one full interval before its
        // first run, while the next-episode reminder runs once after 24 hours.
        assertEquals(TimeUnit.HOURS.toMillis(96), useSpec.intervalDuration)
        assertEquals(TimeUnit.HOURS.toMillis(96), useSpec.initialDelay)
        assertTrue(!nextSpec.isPeriodic && nextSpec.initialDelay == TimeUnit.HOURS.toMillis(24))

        // The system starts each when its time has come.
        work.startWork(use.id.toString())
        work.startWork(next.id.toString())
        // startWork runs each job by id straight away, without its delay having passed.
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Both reminders must post: one with the plain message and one with the history title put
        // into the format string.
        waitUntil { notifications.allNotifications.size == 2 }
        val texts = notifications.allNotifications.map { shadowOf(it).contentText.toString() }
        assertTrue(texts.contains(context.getString(R.string.remind_use_app_message)))
        assertTrue(texts.contains(context.getString(R.string.remind_next_episode_message, "Paper Comets")))
        // The next-episode job must end as succeeded before its notification is tapped.
        waitUntil { WorkManager.getInstance(context).getWorkInfoById(next.id).get().state == WorkInfo.State.SUCCEEDED }

        val tap = notifications.allNotifications.first { shadowOf(it).contentText.contains("Paper Comets") }.contentIntent
        // The intent saved in the notification's PendingIntent starts a fresh app, which must show
        // the detail of title 3 from the history row.
        val opened = startApp(intent = shadowOf(tap).savedIntent).get()
        val shown = opened.supportFragmentManager.findFragmentByTag(opened.currentFragmentTag) as DetailFragment
        assertEquals(3, shown.requireArguments().getInt("movie_id"))
    }
}
