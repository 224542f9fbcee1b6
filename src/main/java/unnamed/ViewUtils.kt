package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.Spanned
import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.gms.ads.AdSize
import com.soltelix.R
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.scope.emptyState
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

object ViewUtils {

    /**
     * The activity's view model. A fragment gets its activity's instance, so every screen shares
     * one state with MainActivity.
     */
    fun <T : ViewModel> getViewModel(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T {
        val storeOwner = if (owner is Fragment) owner.requireActivity() else owner
        return storeOwner.getViewModel(qualifier, emptyState(), clazz, parameters)
    }

    /** The Koin scope of the fragment's type; it is closed when the fragment is destroyed. */
    fun getKoinScope(fragment: Fragment): Scope {
        val scope = fragment.fragmentScope()
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scope.close()
        })
        return scope
    }

    /** A view model resolved in [scope] and kept in the owner's store. */
    fun <T : ViewModel> getScopedViewModel(
        scope: Scope,
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T {
        return scope.getViewModel(qualifier, emptyState(), { ViewModelOwner.from(owner) }, clazz, parameters)
    }

    /** The advertising attribution id the Facebook app shares, or null without that app. */
    fun readFacebookAttributionId(context: Context): String? {
        return try {
            context.contentResolver.query(
                Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                arrayOf("aid"), null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex("aid")) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Hides the view when [gone] is true. */
    fun goneIf(view: View, gone: Boolean) = view.goneIf(gone)

    fun show(view: View) = view.visible()

    fun hide(view: View) = view.gone()

    /** An anchored adaptive banner as wide as the screen. */
    fun getAdaptiveAdSize(activity: Activity): AdSize {
        val metrics = activity.resources.displayMetrics
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt())
    }

    fun fromHtml(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** Offers the sort orders in a list's sort spinner. */
    fun setupSortSpinner(spinner: AppCompatSpinner) {
        spinner.adapter = ConditionSpinnerAdapter(spinner.context).apply { setConditions(spinner.resources.getStringArray(R.array.sort_conditions).toList()) }
    }
}

fun Fragment.getKoinScope(): Scope = ViewUtils.getKoinScope(this)

fun <T : ViewModel> Scope.getScopedViewModel(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = ViewUtils.getScopedViewModel(this, owner, clazz, qualifier, parameters)
