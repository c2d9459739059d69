/*
 * Emits the five attribute entries of the custom field list through li, in this order:
 * projectCustomField, value, name, id, then type.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object AttributesList : ((GapDocStringBuilder) -> Unit) {
    override fun invoke(list: GapDocStringBuilder) {
        with(list) {
            li(ProjectCustomFieldItem)
            li(ValueItem)
            li(NameItem)
            li(IdItem)
            li(TypeItem)
        }
    }
}
