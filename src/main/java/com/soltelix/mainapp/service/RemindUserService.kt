package com.soltelix.mainapp.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.soltelix.R

/** Runs every few days while the app is not used and reminds the user to come back. */
class RemindUserService(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        postReminder(applicationContext, NOTIFICATION_ID, applicationContext.getString(R.string.remind_use_app_message))
        return Result.success()
    }

    companion object {
        private const val NOTIFICATION_ID = 1001
    }
}
