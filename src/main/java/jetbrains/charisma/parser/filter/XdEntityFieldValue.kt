/*
 * Base class for field values that wrap a persistent entity; it reports itself invalid once that
 * entity is removed and passes all other settings unchanged to EntityFieldValue.
 */
package jetbrains.charisma.parser.filter

import kotlinx.dnq.XdEntity

abstract class XdEntityFieldValue<T : XdEntity>(entity: T, keyword: String? = null, description: String? = null, matchingStart: Int = 0, shouldSuggest: Boolean = true) :
        EntityFieldValue<T>(entity, keyword, description, matchingStart, shouldSuggest) {

    override fun isValid(): Boolean =
            !entity.isRemoved
}
