package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.parser.IField

/**
 * Puts the fields of one custom field type into the query language, and keeps them there as
 * fields are added, changed and removed.
 */
interface CustomFieldInstaller {
    /** Starts following the changes of the fields. */
    fun listen()

    /** Puts every field of the type in. */
    fun install()

    fun add(prototype: XdCustomFieldPrototype)

    fun remove(prototype: XdCustomFieldPrototype)

    /** The field of the query language that filters by the prototype. */
    fun getFilterField(prototype: XdCustomFieldPrototype): IField?
}
