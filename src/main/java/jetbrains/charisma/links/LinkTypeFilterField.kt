/*
 * Presents an AbstractLinkTypeField as a filter field, reading its id, capitalized role and issue
 * link id from the wrapped field's link.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.persistent.link.issueLinkId
import jetbrains.youtrack.api.parser.IField

open class LinkTypeFilterField @JvmOverloads constructor(_baseField: IField? = null) : FilterField(_baseField) {

    override val id: String get() {
        return linkTypeField().link.id
    }

    override val presentation: String get() {
        return linkTypeField().link.capitalizedRole;
    }

    open val linkId: String
        get() = linkTypeField().link.issueLinkId()

    /**
     * An unchecked cast: with the default null base field, or a field of another type, reading id,
     * presentation or linkId throws.
     */
    private fun linkTypeField(): AbstractLinkTypeField {
        return baseField as AbstractLinkTypeField
    }

    /**
     * Returns null when no link field has this id; otherwise wraps the match.
     */
    override fun find(id: String): FilterField? {
        val field = findLinkFilterField(id) ?: return null
        return LinkTypeFilterField(field)
    }

    override fun canAccess(): Boolean {
        return true
    }
}
