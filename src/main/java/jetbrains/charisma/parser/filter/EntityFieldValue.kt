/*
 * Wraps a non-null entity as the field value, so equality and hashing in the base class follow
 * that entity.
 */
package jetbrains.charisma.parser.filter

abstract class EntityFieldValue<T : Any>(
    protected val entity: T,
    keyword: String? = null,
    description: String? = null,
    matchingStart: Int = 0,
    shouldSuggest: Boolean = true
) : BaseFieldValue<T>(keyword, description, matchingStart, shouldSuggest) {
    override val fieldValue: T get() = entity
}
