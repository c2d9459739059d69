package jetbrains.youtrack.api.parser

/**
 * How far up the values of a prefix tree come when they are looked up or suggested, lowest first.
 */
enum class TreeKeyLocation {
    NONE,
    MINOR,
    NORMAL,
    MAJOR,
    PRIMARY
}
