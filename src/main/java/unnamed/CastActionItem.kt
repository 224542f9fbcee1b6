package unnamed

/** What the cast action dialog offers for the shown episode. */
enum class CastAction {
    CAST_NOW,
    CAST_NEXT,
    ADD_TO_QUEUE,
    PLAY_ON_PHONE
}

/** One row of the cast action dialog: its text and the action it stands for. */
class CastActionItem(val title: String, val data: CastAction)
