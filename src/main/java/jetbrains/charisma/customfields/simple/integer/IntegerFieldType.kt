/*
 * Registers the integer custom field type as a Spring service that parses and converts values to
 * Int and supplies a parser installer wrapping prototypes in ParserIntegerField. On install it
 * adds a read-only signed-integer prefix tree under the integer key, then runs the inherited
 * install. After construction it sets the type name and localization id.
 */
package jetbrains.charisma.customfields.simple.integer

import java.util.Comparator
import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.OpenRangeTreeKey
import jetbrains.charisma.customfields.parser.integerTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("integerFieldType")
open class IntegerFieldType @Autowired constructor(
        @Autowired emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey,
        @Autowired openRangeTreeKey: OpenRangeTreeKey,
        @Autowired integerTreeKey: IntegerTreeKey) : SimpleComparableCustomFieldType<Int>() {
  /**
   * The order is the empty-value key, the open-range key, then the integer key, and
   * ParserIntegerField returns this list as its tree keys.
   */
  val integerTrees: Iterable<PrefixIterableKey<*>> = listOf(emptyCustomFieldTreeKey, openRangeTreeKey, integerTreeKey)

  override val valueClass: Class<*> = Int::class.java

  /**
   * Returns null for null input or for any text that is not a valid Int, such as "12a" or
   * "3000000000", instead of throwing.
   */
  override fun createValueFromString(value: String?): Int? = value?.let {
    try {
      value.toInt()
    } catch (e: NumberFormatException) {
      null
    }
  }

  /**
   * Uses Number.toInt(), so a Double such as 2.9 becomes 2.
   */
  override fun convertNumericValue(value: Number): Int = value.toInt()

  override fun wrapValue(value: Any): Int = value as Int

  override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserIntegerField>(this@IntegerFieldType) {
    override fun toField(entity: XdCustomFieldPrototype) = ParserIntegerField(entity)
  }

  override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) =
          value is Int

  override fun install() {
    prefixTrees.putReadOnlyTree(integerTreeKey, SignedIntegerPrefixIterable(), TreeKeyLocation.NONE, TreeKeyLocation.NONE,
            createComparator())
    super.install()
  }

  companion object {

    /**
     * Orders IntegerFieldValue instances by numeric value, so 3 against 7 gives a negative result.
     * Identical references, and any pair involving another type, compare as equal.
     */
    private fun createComparator() =
            Comparator<Any> { lhs, rhs ->
              when {
                lhs === rhs -> 0
                lhs is IntegerFieldValue && rhs is IntegerFieldValue -> (lhs.fieldValue as Number).toInt().compareTo((rhs.fieldValue as Number).toInt())
                else -> 0
              }
            }
  }

  @PostConstruct
  fun init() {
    name = "integer"
    localizationId = "youtrack.customfieldtype.integer"
  }
}
