/*
 * Registers the float custom field type as a Spring service. It parses and formats numbers with a
 * fixed "#.#####" pattern and a '.' decimal separator, and it installs a read-only prefix tree
 * whose entries become FloatFieldValue objects. init sets the name and localization id after
 * injection. install registers the float tree before running the superclass install. Unparseable
 * text becomes null rather than an error.
 */
package jetbrains.charisma.customfields.simple.floatType

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Comparator

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.OpenRangeTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterableKey

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("floatFieldType")
open class FloatFieldType(@Autowired emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey,
                     @Autowired openRangeTreeKey: OpenRangeTreeKey,
                     @Autowired val floatTreeKey: FloatTreeKey) : SimpleComparableCustomFieldType<Double>() {

    /**
     * Holds the three injected keys in order: empty value, open range, float.
     */
    val floatTrees: Iterable<PrefixIterableKey<*>> = listOf<PrefixIterableKey<*>>(emptyCustomFieldTreeKey, openRangeTreeKey, floatTreeKey)
    // Kotlin's Double::class.java is the primitive double class
    override val valueClass: Class<*> = Double::class.java
    @PostConstruct
    fun init() {
        name = "float"
        localizationId = "youtrack.customfieldtype.float"
    }

    public override fun createValueFromString(value: String?): Double? {
        try {
            // DecimalFormat.parse reads only a leading number, so "3.5x" gives 3.5, while "abc" or
            // a null value throws and ends as null.
            return formatter.parse(value).toDouble()
        } catch (e: Exception) {
            //ignore
        }

        return null
    }

    override fun wrapValue(value: Any): Double {
        // This throws ClassCastException for anything that is not a Double.
        return value as Double
    }

    override fun convertNumericValue(value: Number): Double {
        // Any Number is widened, so Int 3 becomes 3.0.
        return value.toDouble()
    }

    override fun createInstaller(): CustomFieldInstaller {
        // The installer builds one ParserFloatField per prototype entity.
        return object : CustomFieldKeyWordInstaller<ParserFloatField>(this@FloatFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserFloatField {
                return ParserFloatField(entity)
            }
        }
    }

    override val valueType: String
        get() = "float"

    override fun install() {
        // The float tree is registered with no tree-key locations and with the numeric comparator
        // from the companion.
        prefixTrees.putReadOnlyTree(floatTreeKey,
                object : FloatPrefixIterable<FloatFieldValue>() {
                    override fun getValue(number: StringBuilder): FloatFieldValue {
                        val value = number.toString()
                        // When parsing fails, the Double is null, and FloatFieldValue then stores
                        // 0.0 while keeping the typed text as the presentation.
                        return FloatFieldValue(floatFieldType.createValueFromString(value),
                                value, FloatFieldType.floatValueDescription)
                    }
                }, TreeKeyLocation.NONE, TreeKeyLocation.NONE, createComparator())
        // The float tree must already be registered before the superclass install runs.
        super.install()
    }

    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        // Only a Double passes, so a boxed Int or Long returns false.
        return value is Double
    }

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        return FloatValueRenderer(nullValueText, formatter)
    }

    companion object {

        /**
         * The pattern allows up to five fraction digits and drops trailing zeros, so 2.0 formats
         * as "2" and 1.234567 as "1.23457".
         */
        private const val FORMAT = "#.#####"

        internal val floatValueDescription: String
            get() = Localization.floatDescription.invoke() as String

        private fun createComparator(): Comparator<Any> {
            // Identical references compare equal, and two FloatFieldValues compare by their double
            // values. Any other pair, such as a FloatFieldValue and a different type, also returns
            // 0.
            return Comparator { o1, o2 ->
                when {
                    o1 === o2 -> 0
                    o1 is FloatFieldValue && o2 is FloatFieldValue -> {
                        val float1 = (o1.fieldValue as Number).toDouble()
                        val float2 = (o2.fieldValue as Number).toDouble()
                        float1.compareTo(float2)
                    }
                    else -> 0
                }
            }
        }

        /**
         * Each access creates a new DecimalFormat, so callers never share one formatter instance.
         */
        val formatter: DecimalFormat
            get() {
                // The decimal separator is forced to '.' whatever the default locale's symbols
                // are.
                val s = DecimalFormatSymbols().apply { decimalSeparator = '.' }
                return DecimalFormat(FORMAT, s)
            }
    }
}
