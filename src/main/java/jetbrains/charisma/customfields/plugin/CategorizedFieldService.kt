package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The fields of the query language that stand for custom fields.
 */
interface CategorizedFieldService {
    /** The field of the prototype; null while the prototype has none. */
    fun findCategorizedField(prototype: XdCustomFieldPrototype): IField?

    /** The fields the user may filter by, of the value type if one is given. */
    fun getAccessibleFilterFields(user: XdUser, valueType: String?, includeNonFilterFields: Boolean): Iterable<IField>

    /** The fields the user may filter by, of one of the value types if some are given. */
    fun getAccessibleFilterFields(user: XdUser, valueTypes: Iterable<String>?, includeNonFilterFields: Boolean): Iterable<IField>
}
