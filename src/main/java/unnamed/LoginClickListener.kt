package unnamed

import android.view.View
import android.widget.EditText
import com.soltelix.base.api.model.LoginRequest
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.mainapp.main.login.LoginFragment

/** Handles the login screen buttons: action 0 signs in, action 1 registers. */
class LoginClickListener(private val action: Int, private val fragment: Any) : View.OnClickListener {


    /**
     * fragment must be a LoginFragment, or the first cast throws ClassCastException.
     */
    override fun onClick(view: View) {
        when (action) {

            // Both fields must be non-blank or nothing happens and no message is shown. The check
            // ignores whitespace but the values are sent untrimmed, so " bob " passes and is sent
            // with its spaces.
            0 -> {
                val text = (fragment as LoginFragment).findCachedViewById(R.id.edt_account_name) as EditText
                if (text.getText().toString().isNotBlank()) {
                    val text2 = (fragment as LoginFragment).findCachedViewById(R.id.edt_password) as EditText
                    if (text2.getText().toString().isNotBlank()) {
                        val mainActivity = (fragment as LoginFragment).mainActivity
                        // The loading dialog is shown only while the fragment has an activity; the
                        // request goes ahead either way.
                        if (mainActivity != null) {
                            mainActivity.showLoadingDialog()
                        }

                        val viewModel = (fragment as LoginFragment).viewModel
                        val text3 = (fragment as LoginFragment).findCachedViewById(R.id.edt_account_name) as EditText
                        val accountName = text3.getText().toString()
                        val passwordText = (fragment as LoginFragment).findCachedViewById(R.id.edt_password) as EditText
                        val password = passwordText.getText().toString()
                        // The flag and progress message are set before subscribing, so they are
                        // already in place when the result arrives. postValue is used, which may
                        // be called from any thread.
                        viewModel.isSyncing = true
                        viewModel.statusLiveData.postValue("Signing in...")
                        val compositeDisposable = viewModel.compositeDisposable
                        val remoteDataSource = viewModel.movieRepository.appRepository
                        // The call runs on the background scheduler and its result is delivered on
                        // the Android main thread.
                        val observable = remoteDataSource.movieApi.login(LoginRequest(accountName, password))
                            .retrofitResponseToResult()
                            .subscribeOn(remoteDataSource.schedulers.io())
                            .observeOn(remoteDataSource.schedulers.androidMainThread())
                        val observer = viewModel.LoginObserver()
                        observable.subscribe(observer)
                        // Adding the observer to the view model's CompositeDisposable means
                        // disposing that container cancels a request still in flight.
                        compositeDisposable.add(observer)
                    }
                }
            }
            // Same flow as sign-in, but it sets favoritesSyncPending and calls register.
            1 -> {
                val text4 = (fragment as LoginFragment).findCachedViewById(R.id.edt_account_name) as EditText
                if (text4.getText().toString().isNotBlank()) {
                    val text5 = (fragment as LoginFragment).findCachedViewById(R.id.edt_password) as EditText
                    if (text5.getText().toString().isNotBlank()) {
                        val mainActivity2 = (fragment as LoginFragment).mainActivity
                        if (mainActivity2 != null) {
                            mainActivity2.showLoadingDialog()
                        }
                        val viewModel2 = (fragment as LoginFragment).viewModel
                        val text6 = (fragment as LoginFragment).findCachedViewById(R.id.edt_account_name) as EditText
                        val accountName2 = text6.getText().toString()
                        val passwordText2 = (fragment as LoginFragment).findCachedViewById(R.id.edt_password) as EditText
                        val password2 = passwordText2.getText().toString()
                        viewModel2.favoritesSyncPending = true
                        viewModel2.statusLiveData.postValue("Registering...")
                        val compositeDisposable2 = viewModel2.compositeDisposable
                        val remoteDataSource2 = viewModel2.movieRepository.appRepository
                        val observable2 = remoteDataSource2.movieApi.register(LoginRequest(accountName2, password2))
                            .retrofitResponseToResult()
                            .subscribeOn(remoteDataSource2.schedulers.io())
                            .observeOn(remoteDataSource2.schedulers.androidMainThread())
                        val observer2 = viewModel2.LoginObserver()
                        observable2.subscribe(observer2)
                        compositeDisposable2.add(observer2)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
