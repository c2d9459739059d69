/*
 * Spring service for the "string" custom field type. It normalises stored values, creates
 * ParserStringField instances, and supplies the parser tree for quoted string literals. install
 * registers QuotedStringPrefixIterable under stringTreeKey with a case-insensitive comparator,
 * then runs the superclass install. stringTrees gives ParserStringField that key together with the
 * empty-field key. The quoted-string iterator collects characters up to a closing double quote and
 * turns a backslash-escaped quote into a literal one.
 */
package jetbrains.charisma.customfields.simple.string

import java.util.Comparator
import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.exodus.query.PropertyStartsWith
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.PrefixIterator
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query
import org.apache.commons.lang.StringUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("stringFieldType")
class StringFieldType(
        @Autowired
        emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey,
        @Autowired
        val stringTreeKey: StringTreeKey): SimpleComparableCustomFieldType<String>() {

    /**
     * Empty-field key first, then the string key; ParserStringField returns this list as its tree
     * keys.
     */
    internal val stringTrees: Iterable<PrefixIterableKey<*>>

    init {
        stringTrees = listOf<PrefixIterableKey<*>>(emptyCustomFieldTreeKey, stringTreeKey)
    }

    /**
     * Runs after injection and sets the type name and localization id.
     */
    @PostConstruct
    fun init() {
        name = "string"
        localizationId = "youtrack.customfieldtype.string"
    }

    /**
     * An empty string is treated as no value and becomes null.
     */
    override fun createValueFromString(value: String?): String? {
        if (value != null && !value.isEmpty()) {
            return value
        } else {
            return null
        }
    }

    override fun convertNumericValue(value: Number): String {
        return value.toString()
    }

    override val valueClass: Class<*> = String::class.java

    inner class QuotedStringPrefixIterable : StringPrefixIterable<StringFieldValue>() {

        /**
         * Whitespace-only text, or text the predicate rejects, produces no value.
         */
        override fun getValue(predicate: IPredicate?, s: String) = if (StringUtils.isBlank(s)) {
            null
        } else {
            val sfc = StringFieldValue(s, stringValueDescription())
            if (predicate != null && !predicate.matches(sfc)) null else sfc
        }

        override fun prefixIterator(): PrefixIterator<StringFieldValue> {
            return StringPrefixIterator()
        }

        private inner class StringPrefixIterator : PrefixIterator<StringFieldValue> {
            private val builder = StringBuilder()
            private var escapedSymbol = false
            private var insideQuotes = false
            private var complete = false

            /**
             * Each step is compared as a whole string, and every step after the closing quote is
             * refused. Characters other than '"' are appended even before an opening quote.
             */
            override fun move(step: CharIterable): Boolean {
                if (complete) {
                    return false
                } else {
                    if (step.toString() == "\"") {
                        handleQuote()
                    } else {
                        builder.append(step.toString())
                    }
                    // Reset on every step, so only a backslash directly before a quote escapes it.
                    escapedSymbol = step.toString() == "\\"
                    return true
                }
            }

            private fun handleQuote() {
                if (!escapedSymbol) {
                    if (insideQuotes) {
                        complete = true
                    } else {
                        insideQuotes = true
                    }
                } else {
                    // Input "a\"b" builds "a\" and then replaces the trailing backslash, giving
                    // a"b.
                    builder.replace(builder.length - 1, builder.length, "\"")
                }
            }

            override fun getValues(predicate: IPredicate?): Sequence<StringFieldValue> {
                // Works before the closing quote too, yielding the text read so far.
                val value = getValue(predicate, builder.toString())
                return when(value) {
                    null -> emptySequence()
                    else -> sequenceOf(value)
                }
            }

            override fun getDescendantValues(predicate: IPredicate?): Sequence<StringFieldValue> {
                // The text is taken as it stands, so descendant values equal the exact values.
                return getValues(predicate)
            }

        }
    }

    override fun install() {
        prefixTrees.putReadOnlyTree(stringTreeKey, QuotedStringPrefixIterable(), TreeKeyLocation.NONE, TreeKeyLocation.NONE, createComparator())
        super.install()
    }

    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        return value is String
    }

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: String?) {
        // Trims the value; a value that is empty after trimming is stored as null.
        val v = value?.trim()
        if (v == null || v.isEmpty()) super.doSetValue(issue, prototype, null)
        else super.doSetValue(issue, prototype, v)
    }

    override fun wrapValue(value: Any): String {
        return value as String
    }

    protected override fun createInstaller(): CustomFieldInstaller {
        // Creates a ParserStringField for each prototype the installer handles.
        return object : CustomFieldKeyWordInstaller<ParserStringField>(this@StringFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserStringField {
                return ParserStringField(entity)
            }
        }
    }

    fun filterIssuesStartWith(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: String?): XdQuery<XdIssue> {
        val id = prototype.id
        // A null prefix is passed as "".
        return issues.query(PropertyStartsWith(id, value ?: ""))
    }

    companion object {
        private fun createComparator(): Comparator<Any> {
            return Comparator { a1, a2 ->
                when {
                        a1 === a2 -> 0
                        // Anything that is not a StringFieldValue compares equal to everything.
                        a1 !is StringFieldValue || a2 !is StringFieldValue -> 0
                        else -> {
                            val v1 = a1.fieldValue
                            val v2 = a2.fieldValue
                            v1.compareTo(v2, ignoreCase = true)
                        }
                }
            }
        }

        private fun stringValueDescription(): String {
            return Localization.stringDescription()
        }
    }
}
