/*
 * Prefix-tree node for a link type field; it stays valid only while the link prototype behind the
 * field has not been removed.
 */
package jetbrains.charisma.links

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.FieldAlias

class LinkTypeFieldNode(field: AbstractLinkTypeField, alias: FieldAlias, matchingStart: Int = 0) :
        BaseFieldNode<AbstractLinkTypeField>(field, alias, matchingStart) {

    override fun isValid(): Boolean {
        val prototype = field.link.prototype
        return !prototype.isRemoved
    }
}
