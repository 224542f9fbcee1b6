package com.soltelix.mainapp.service

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.soltelix.base.api.model.CommentData
import com.soltelix.base.api.model.LikeCommentPushData
import com.squareup.moshi.Moshi
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Turns a message of a title's comment topic ("movie-comment-<id>", which the detail screen
 * follows) into the local broadcast its receiver reads: a new comment when the data has the
 * comment's content, else a comment's new like count (LikeCommentPushData's id and total_like).
 * Messages of other topics are left alone.
 */
class CommentMessagingService : FirebaseMessagingService(), KoinComponent {

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.from?.startsWith("/topics/movie-comment-") != true) return
        val moshi = get<Moshi>()
        val intent = if ("content" in message.data) {
            Intent("receiver.new.comment.action")
                .putExtra("push_comment_data", moshi.adapter(CommentData::class.java).fromJsonValue(message.data))
        } else {
            Intent("receiver.like.comment.data.action")
                .putExtra("push_like_comment", moshi.adapter(LikeCommentPushData::class.java).fromJsonValue(message.data))
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
