/*
 * Finds a category field by id, accepting only entries backed by a LinkTypeFieldNode.
 */
@file:JvmName("LinkTypeFilterFieldKt")

package jetbrains.charisma.links

import jetbrains.charisma.keyword.BaseField
import jetbrains.youtrack.api.parser.IField

fun findLinkFilterField(id: String): IField? {
    return BaseField.findCategoryField(id, { op -> op is LinkTypeFieldNode })
}
