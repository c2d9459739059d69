/*
 * REST-facing issue field holding one simple value, with validation done in the setter of value. A
 * numeric input is first checked against the upper limit for the field's value class, then
 * converted through convertNumericValue for comparable types. The result must pass
 * checkNotEmptyValue and the type's canSetValue. Only then is a move command recorded and rawValue
 * assigned. updateFrom copies value from another entity through apply.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.SecuredIssueCustomField
import jetbrains.charisma.customfields.common.SingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.rest.RestPublic
import kotlin.reflect.KProperty

/**
 * Maps both boxed and primitive Class objects of Int, Long and Float to their maximum as Double;
 * classes absent here get no bound check. For example, 3000000000 for an Int field gives 3.0E9 >
 * 2147483647.0 and is rejected.
 */
private val MAX = mapOf(
    Int::class.javaObjectType to Int.MAX_VALUE.toDouble(),
    Int::class.java to Int.MAX_VALUE.toDouble(),
    Long::class.javaObjectType to Long.MAX_VALUE.toDouble(),
    Long::class.java to Long.MAX_VALUE.toDouble(),
    Float::class.javaObjectType to Float.MAX_VALUE.toDouble(),
    Float::class.java to Float.MAX_VALUE.toDouble())

@RestPublic
open class SimpleIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : SecuredIssueCustomField(issue, pcf),
    SingleValueIssueCustomField<Any?> {

    override fun updateFrom(that: Entity) {
        apply(that, SimpleIssueCustomField::value)
    }

    @RestPublic
    override var value: Any? by nullableDelegate {
        object : PropertyDelegate<SimpleIssueCustomField, Any?>() {
            override fun getValue(thisRef: SimpleIssueCustomField, property: KProperty<*>): Any? = rawValue

            override fun setValue(thisRef: SimpleIssueCustomField, property: KProperty<*>, value: Any?) {
                val prototype = prototype
                val type = prototype.type
                var v = value
                if (value is Number) {
                    val clazz = type.valueClass
                    val max = MAX[clazz]
                    if (max != null && value.toDouble() > max) {
                        throw FieldException("value", SimpleIssueCustomField::class.java, message = Localization.valueTooBig(type.name))
                    }
                    // The bound check above saw the original number; conversion happens only after
                    // it passes.
                    if (type is SimpleComparableCustomFieldType) {
                        v = type.convertNumericValue(value)
                    }
                }
                // The emptiness check runs on the converted value, not the raw input.
                checkNotEmptyValue(thisRef, v)
                // Requires issue, and later projectCustomField, to be set; with the default null
                // constructor arguments the !! throws NullPointerException.
                val xdIssue = issue!!.xdEntity
                if (!type.canSetValue(xdIssue, prototype, v)) {
                    throw FieldException("value", SimpleIssueCustomField::class.java, message = Localization.incompatibleValue(type.name))
                }
                // Reached only after all checks pass, so a rejected value records no move command
                // and leaves rawValue unchanged.
                setMoveCommand(projectCustomField!!.xdEntity, xdIssue, v)
                rawValue = v
            }
        }
    }
}
