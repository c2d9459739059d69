/*
 * A field value base whose value is the entity passed in, null by default.
 */
package jetbrains.charisma.parser.filter

abstract class NullableFieldValue<T>(private val entity: T? = null, keyword: String? = null, description: String? = null, matchingStart: Int = 0, shouldSuggest: Boolean = true)
    : BaseFieldValue<T>(keyword, description, matchingStart, shouldSuggest) {

    override val fieldValue: T?
        get() = entity
}
