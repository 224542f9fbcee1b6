/*
 * Builds one card through MovieListAdapter's own create and bind calls on a 360dp-wide xhdpi
 * screen, which is 720 px, then checks the labels the card shows and the sizes it is given.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import com.soltelix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The card every list of titles draws: its labels and its size. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MovieListAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun card(movie: FavoriteEntity): MovieListAdapter.MovieViewHolder {
        val adapter = MovieListAdapter(context).also { it.movies = listOf(movie) }
        // A bare FrameLayout serves as the parent for inflation, and binding position 0 yields the
        // card for the list's single movie.
        return (adapter.onCreateViewHolder(FrameLayout(context), 0) as MovieListAdapter.MovieViewHolder)
            .also { adapter.onBindViewHolder(it, 0) }
    }

    private fun labels(card: MovieListAdapter.MovieViewHolder) =
        listOf(card.title, card.releaseYear, card.rating, card.subType).map { it.text.toString() }

    @Test
    fun labelsShowTheYearTheRatingOr65AndTheDubOrSubType() {
        val dub = card(FavoriteEntity(2, "Iron Orchard", "DUB", "Movie", null, 2019, 6.94f))
        // A rating of 6.94 is shown with one decimal place as 6.9.
        assertEquals(listOf("Iron Orchard", "2019", "6.9", "DUB"), labels(dub))
        assertEquals(View.VISIBLE, dub.subType.visibility)
        // With no year and no rating, the year label is empty and the rating falls back to 6.5;
        // the sub type "Sub" is shown as SUB.
        assertEquals(listOf("Lantern Street", "", "6.5", "SUB"), labels(card(FavoriteEntity(9, "Lantern Street", "Sub", "TV Series", null, null, null))))
        // A null sub type hides the label entirely.
        assertEquals(View.GONE, card(FavoriteEntity(1, "Harbor Lights", null, "Movie", null, 2021, 7.8f)).subType.visibility)
    }

    @Test
    fun aCardTakesItsShareOfTheScreenWidthByTheColumnCount() {
        val card = card(FavoriteEntity(1, "Harbor Lights", "Sub", "Movie", null, 2021, 7.8f))
        assertEquals(3, context.resources.getInteger(R.integer.column_number))
        // 720 px split into 3 columns gives 240, and taking 20 off leaves a card width of 220.
        assertEquals(720 / 3 - 20, card.root.layoutParams.width)
        // The image is 17/12 as tall as the card is wide: 220 * 17 / 12 is 311.67, which truncates
        // to 311.
        assertEquals(((720 / 3 - 20) * 17f / 12).toInt(), card.imageLayout.layoutParams.height)
    }
}
