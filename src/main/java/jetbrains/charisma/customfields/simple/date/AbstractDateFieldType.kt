/*
 * A base for date custom field types that keep their values as Long. Numbers are coerced with
 * toLong, text parses only as a plain integer, and only a boxed Long may be set on an issue.
 * Subclasses decide how a DateTime is written to an issue.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.date.DateTimeFormatters
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.joda.time.DateTime
import org.springframework.beans.factory.annotation.Autowired

abstract class AbstractDateFieldType() : SimpleComparableCustomFieldType<Long>() {
    @Autowired
    lateinit var dateFormatters: DateTimeFormatters

    /**
     * Fractions are truncated: 3.9 becomes 3.
     */
    override fun convertNumericValue(value: Number): Long = value.toLong()

    /**
     * The installer wraps each prototype in a ParserDateField.
     */
    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserDateField>(this@AbstractDateFieldType) {
        override fun toField(entity: XdCustomFieldPrototype) = ParserDateField(entity)
    }

    override fun createValueFromString(value: String?): Long? {
        try {
            // Only integer text such as "1700000000000" parses. Formatted date text throws and
            // yields null, and null input yields null.
            return value?.toLong()
        } catch (e: NumberFormatException) {
            return null
        }
    }

    /**
     * This is the primitive long class, not the boxed java.lang.Long class.
     */
    override val valueClass: Class<*> = java.lang.Long.TYPE

    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        // An Int or Double is refused even though it is numeric.
        return value is Long
    }

    abstract fun setDateValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: DateTime?)
}
