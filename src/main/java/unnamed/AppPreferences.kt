package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings in the shared preferences "wiwi_pref". Callers also read and write other keys
 * through [preferences] directly.
 */
class AppPreferences(context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("wiwi_pref", Context.MODE_PRIVATE)

    fun saveUserId(userId: Int) {
        preferences.edit().putInt("user_id_key", userId).apply()
    }

    /** -1 when no user is stored. */
    fun getUserId(): Int = preferences.getInt("user_id_key", -1)

    fun saveUserName(userName: String) {
        preferences.edit().putString("user_name_key", userName).apply()
    }

    fun isDarkMode(): Boolean = preferences.getBoolean("dark_mode_key", false)

    /** The title the detail screen has open; -10 when none is. */
    fun getCurrentMovieId(): Int = preferences.getInt("current_detail_open_key", -10)

    /** The API server: the preference api_base_url when set, else the resource of that name. */
    fun getApiBaseUrl(context: Context): String =
        preferences.getString("api_base_url", null) ?: context.getString(R.string.api_base_url)
}
