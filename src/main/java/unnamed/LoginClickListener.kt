/*
 * Turns a click on the login screen into a remote sign-in or registration call. Each branch reads
 * the account and password fields from the fragment, shows a loading dialog, and sets a flag and
 * status text on the fragment's view model. It then runs the API call off the main thread and
 * hands the result to a LoginObserver, which is kept in the view model's compositeDisposable.
 */
package unnamed

import android.view.View
import android.widget.EditText
import com.soltelix.base.api.model.LoginRequest
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.mainapp.main.login.LoginFragment

/** Handles the login screen buttons: action 0 signs in, action 1 registers. */
class LoginClickListener(private val action: Int, private val fragment: LoginFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any action other than 0 or 1 throws, so the constructor's action must be one of those
        // two values.
        when (action) {

            0 -> {
                val accountNameView = fragment.findCachedViewById(R.id.edt_account_name) as EditText
                // A blank account name, such as an empty field or one holding only spaces, ends
                // the click with no dialog and no request; the password check below works the same
                // way.
                if (accountNameView.getText().toString().isNotBlank()) {
                    val passwordView = fragment.findCachedViewById(R.id.edt_password) as EditText
                    if (passwordView.getText().toString().isNotBlank()) {
                        val mainActivity = fragment.mainActivity
                        // When mainActivity is null the dialog is skipped, but the request is
                        // still sent.
                        if (mainActivity != null) {
                            mainActivity.showLoadingDialog()
                        }

                        val viewModel = fragment.viewModel
                        val accountNameInput = fragment.findCachedViewById(R.id.edt_account_name) as EditText
                        val accountName = accountNameInput.getText().toString()
                        val passwordInput = fragment.findCachedViewById(R.id.edt_password) as EditText
                        val password = passwordInput.getText().toString()
                        // The flag and status are set before subscribing, so they are in place
                        // before the observer can receive a result; postValue lets the status
                        // update be delivered on the main thread.
                        viewModel.isSyncing = true
                        viewModel.statusLiveData.postValue("Signing in...")
                        val compositeDisposable = viewModel.compositeDisposable
                        val remoteDataSource = viewModel.movieRepository.appRepository
                        // The call runs on the io scheduler, and its result is delivered on the
                        // Android main thread, where LoginObserver handles it.
                        val observable = remoteDataSource.movieApi.login(LoginRequest(accountName, password))
                            .retrofitResponseToResult()
                            .subscribeOn(remoteDataSource.schedulers.io())
                            .observeOn(remoteDataSource.schedulers.androidMainThread())
                        val observer = viewModel.LoginObserver()
                        observable.subscribe(observer)
                        // Adding the observer to compositeDisposable ties the pending request to
                        // the view model, so disposing that container cancels it.
                        compositeDisposable.add(observer)
                    }
                }
            }
            // Same flow as sign-in, but it sets favoritesSyncPending and calls register.
            1 -> {
                val accountNameView = fragment.findCachedViewById(R.id.edt_account_name) as EditText
                if (accountNameView.getText().toString().isNotBlank()) {
                    val passwordView = fragment.findCachedViewById(R.id.edt_password) as EditText
                    if (passwordView.getText().toString().isNotBlank()) {
                        val mainActivity = fragment.mainActivity
                        if (mainActivity != null) {
                            mainActivity.showLoadingDialog()
                        }
                        val viewModel = fragment.viewModel
                        val accountNameInput = fragment.findCachedViewById(R.id.edt_account_name) as EditText
                        val accountName = accountNameInput.getText().toString()
                        val passwordInput = fragment.findCachedViewById(R.id.edt_password) as EditText
                        val password = passwordInput.getText().toString()
                        viewModel.favoritesSyncPending = true
                        viewModel.statusLiveData.postValue("Registering...")
                        val compositeDisposable = viewModel.compositeDisposable
                        val remoteDataSource = viewModel.movieRepository.appRepository
                        val observable = remoteDataSource.movieApi.register(LoginRequest(accountName, password))
                            .retrofitResponseToResult()
                            .subscribeOn(remoteDataSource.schedulers.io())
                            .observeOn(remoteDataSource.schedulers.androidMainThread())
                        // A new LoginObserver is created on each click, so a second tap starts a
                        // second request with its own observer in compositeDisposable.
                        val observer = viewModel.LoginObserver()
                        observable.subscribe(observer)
                        compositeDisposable.add(observer)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
