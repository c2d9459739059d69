package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import java.util.Locale

/**
 * A custom field the program brings along, such as Priority or Assignee: its prototype is made the
 * first time it is asked for, with the field's default settings.
 */
interface SuppliedField {
    /** The prototype of the field, made if there is none. */
    val prototype: XdCustomFieldPrototype

    /** The prototype of the field; null while there is none. */
    val prototypeNullable: XdCustomFieldPrototype?

    /** The field of the query language that stands for the field; null while it has no prototype. */
    val parserField: IField?

    /** The text shown for an empty value, in the server's language. */
    val emptyFieldText: String

    /** The name of the field in the default language. */
    val nonLocalizedFieldName: String

    /** The position of the field among the supplied fields. */
    val ordinal: Int

    fun getProjectField(project: XdProject): XdProjectCustomField?

    fun getAliases(locale: Locale): String?

    fun getFieldName(locale: Locale): String

    /** The word that names the field in search queries. */
    fun getSearchKeyWord(locale: Locale): String = getFieldName(locale)
}
