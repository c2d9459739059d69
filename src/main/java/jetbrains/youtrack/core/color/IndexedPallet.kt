package jetbrains.youtrack.core.color

/**
 * The colors that field values are shown in, by index; 0 is no color.
 */
enum class IndexedPallet(val index: Int, val bg: String, val fg: String) {
    WHITE(0, "#ffffff", "#444444"),
    RED(1, "#e30000", "#ffffff"),
    ORANGE(2, "#f28c00", "#ffffff"),
    YELLOW(3, "#f7d100", "#444444"),
    GREEN(4, "#339933", "#ffffff"),
    TEAL(5, "#1aa39f", "#ffffff"),
    BLUE(6, "#2266cc", "#ffffff"),
    VIOLET(7, "#7744bb", "#ffffff"),
    PINK(8, "#dd4499", "#ffffff"),
    BROWN(9, "#8d5a36", "#ffffff"),
    GRAY(10, "#888888", "#ffffff"),
    LIGHT_RED(11, "#ffd9d9", "#b30000"),
    LIGHT_ORANGE(12, "#ffe6cc", "#a35c00"),
    LIGHT_YELLOW(13, "#fff6c2", "#7a6400"),
    LIGHT_GREEN(14, "#dbf2d9", "#1e6b1e"),
    LIGHT_BLUE(15, "#d9e6fa", "#1a4d99"),
    LIGHT_VIOLET(16, "#e9dff7", "#5a2d99"),
    LIGHT_GRAY(17, "#eeeeee", "#444444");

    companion object {
        /**
         * The color of the index; an index out of the palette is no color.
         */
        fun getByIndex(index: Int): IndexedPallet = values().firstOrNull { it.index == index } ?: WHITE
    }
}
