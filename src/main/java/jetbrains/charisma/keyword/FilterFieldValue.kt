/*
 * Read-only resource for one suggested value of a filter field: id and presentation are the
 * suggestion's option, and query joins the field name with the prefixed and suffixed option.
 */
package jetbrains.charisma.keyword

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.parser.base.SuggestItem

open class FilterFieldValue(private val _fieldName: String? = null, private val _suggestItem: SuggestItem? = null) : Entity() {

    /**
     * Both backing values default to null, and these getters throw only when read.
     */
    private val fieldName: String
        get() = _fieldName ?: throw NullPointerException("Not initialized with filter field name")

    private val suggestItem: SuggestItem
        get() = _suggestItem ?: throw NullPointerException("Not initialized with suggest item")

    override val id: String get() {
        return suggestItem.option
    }

    open val presentation: String
        get() = suggestItem.option

    // "<field name>: <prefix><option><suffix>", with the suggestion part trimmed
    open val query: String
        get() = "$fieldName: " + suggestItem.run {
            (prefix ?: "") + option + (suffix ?: "")
        }.trim()

    override fun canAccess(): Boolean = true
}
