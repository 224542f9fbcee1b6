package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Other names of RxJava 2 types in the app's sources.
typealias lj6<T> = ObservableOnSubscribe<T>
typealias kj6<T> = ObservableEmitter<T>
typealias EmitterSource<T> = ObservableOnSubscribe<T>
typealias ValueEmitter = ObservableEmitter<Result<Boolean>>
