/*
 * Base for custom field types with a single value, where the stored and presented value share type
 * V. The multi-value operations of CustomFieldType are collapsed onto one value: setting many
 * keeps only the first, reading returns a list of zero or one element, and adding or removing is
 * delegated to SingleValueTypeUtil. Association hooks do nothing, and subclasses supply string
 * parsing through createValueFromString.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.complex.common.type.SingleValueTypeUtil
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.keyword.BaseField
import jetbrains.youtrack.core.persistent.issue.XdIssue

abstract class SimpleCustomFieldType<V : Any> : CustomFieldType<V, V>() {
    fun createStringFromValue(value: V): String = getValueRenderer("").render(value)

    /**
     * Returns V? so that text which yields no value can produce null.
     */
    abstract fun createValueFromString(value: String?): V?

    override fun registerAssociation(prototype: XdCustomFieldPrototype) {
    }

    override fun unregisterAssociation(prototype: XdCustomFieldPrototype) {
    }

    override fun createAloneCustomField(): BaseField? = null

    override fun wrapSingleValue(value: Any): V = wrapValue(value)

    override val valueType: String
        get() = valueClass.simpleName

    /**
     * Returns 0 for every pair, so all values count as equal unless a subclass overrides it.
     */
    override fun compare(val1: Any?, val2: Any?): Int = 0

    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<V>) {
        // Values after the first are ignored, and an empty iterable passes null to doSetValue.
        doSetValue(issue, prototype, values.firstOrNull())
    }

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: V) {
        SingleValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: V) {
        SingleValueTypeUtil.removeValue(issue, prototype, value)
    }

    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<V> {
        // When getValue returns null the result is an empty list rather than a list holding null.
        return listOfNotNull(getValue(issue, prototype))
    }

    override fun isMultiValue(): Boolean = false
}
