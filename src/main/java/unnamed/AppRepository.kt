package unnamed

import android.content.Context

/** The server side of the data: the API and the threads its calls run on and deliver to. */
class AppRepository(val context: Context, val movieApi: ApiService, val localDataSource: LocalDataSource) {
    val schedulers = SchedulerProvider()
}
