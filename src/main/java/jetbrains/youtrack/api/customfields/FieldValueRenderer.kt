package jetbrains.youtrack.api.customfields

/**
 * Renders the values of one kind of field as text.
 */
interface FieldValueRenderer {
    fun render(value: Any?): String

    fun render(value: Any?, detalizationLevel: DetalizationLevel): String

    fun getColor(value: Any?): FieldColor
}
