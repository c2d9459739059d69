package jetbrains.youtrack.api.customfields

/**
 * How a field value is rendered as text: from the raw stored form to the full, localized form.
 */
enum class DetalizationLevel {
    RAW,
    PRIMITIVE_NO_LOCALIZATION,
    PRIMITIVE,
    API,
    COMMAND,
    BASIC,
    FULL
}
