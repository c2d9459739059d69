package jetbrains.youtrack.api.customfields

/**
 * Foreground and background colour of a field value; null where the value has none.
 */
data class FieldColor(val fg: String?, val bg: String?)
