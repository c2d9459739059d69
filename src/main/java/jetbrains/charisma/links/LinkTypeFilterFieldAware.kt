/*
 * Exposes link type fields to filter-field lookup. It finds them by id, lists them from the
 * category tree by node type, recognises them by type and wraps them as LinkTypeFilterField. They
 * can never be stored on an entity as a filter field.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.FilterFieldAware
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Service

@Service
class LinkTypeFilterFieldAware : FilterFieldAware {

    override val typeWildCard: String
        get() = ALL_LINK_FIELDS_TYPE

    override fun find(id: String): IField? {
        return findLinkFilterField(id)
    }

    /**
     * Only the "link" wildcard yields fields, taken from category entries backed by
     * LinkTypeFieldNode. Any other type set, including an empty one, gives an empty list, and user
     * and includeNonFilterFields are not consulted.
     */
    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> {
        if (types.contains(ALL_LINK_FIELDS_TYPE)) {
            return BaseField.findCategoryFields { operand -> operand is LinkTypeFieldNode }.asIterable()
        }
        return listOf<IField>()
    }

    /**
     * No link field is kept on an entity, so this read always returns null and the matching write
     * always throws.
     */
    override fun getFilterField(entity: Entity, linkName: String): IField? {
        return null
    }

    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
       throw UnsupportedOperationException("Could save link type field as a filter field");
    }

    override fun matches(field: IField): Boolean {
        return  field is AbstractLinkTypeField
    }

    override fun wrap(field: IField): LinkTypeFilterField {
        return LinkTypeFilterField(field)
    }

    companion object {

        private const val ALL_LINK_FIELDS_TYPE = "link"
    }
}
