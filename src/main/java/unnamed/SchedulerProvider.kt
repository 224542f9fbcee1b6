package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The threads the repositories' calls run on and deliver to. */
class SchedulerProvider {
    fun io(): Scheduler = Schedulers.io()
    fun androidMainThread(): Scheduler = AndroidSchedulers.mainThread()
}
