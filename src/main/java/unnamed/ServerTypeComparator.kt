/*
 * Orders servers so those whose type matches IFRAME, ignoring case, sort after all others; a null
 * type counts as not IFRAME.
 */
package unnamed

import com.soltelix.base.api.model.MovieDetailData
import com.soltelix.base.api.model.ServerData
import java.util.Locale

class ServerTypeComparator : Comparator<ServerData> {

    override fun compare(a: ServerData, b: ServerData): Int {
        val aIsIframe = a.typeServer?.lowercase(Locale.getDefault()) ==
            MovieDetailData.Companion.ServerType.IFRAME.type.lowercase(Locale.getDefault())
        val bIsIframe = b.typeServer?.lowercase(Locale.getDefault()) ==
            MovieDetailData.Companion.ServerType.IFRAME.type.lowercase(Locale.getDefault())
        // Boolean compareTo ranks false before true: an IFRAME a against a non-IFRAME b gives 1,
        // placing a later.
        return aIsIframe.compareTo(bIsIframe)
    }

}
