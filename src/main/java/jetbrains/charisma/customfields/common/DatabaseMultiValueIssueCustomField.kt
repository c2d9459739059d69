/*
 * Base class for issue custom fields whose value is a collection of database entities. The value
 * property is a one-way delegate that builds a MultiFieldValues view from the field, the property
 * name and valueClass. It is exposed through CustomChildLinkSequenceResourceFactory and uses a
 * no-op security filter. updateFrom runs the superclass update first, rejects fields of another
 * kind, and then applies the incoming collection with each value resolved to an existing entity.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KClass

@RestPublic
abstract class DatabaseMultiValueIssueCustomField<ValueType : DatabaseEntity>(
        issue: Issue?,
        pcf: ProjectCustomField?) :
        SecuredIssueCustomField(issue, pcf), EntityIssueCustomField<ValueType> {

    @RestPublic
    var value by delegate {
        // The factory lambda receives this field, the property name and the concrete value class,
        // so the MultiFieldValues it builds reads from this instance.
        OneWayDelegateImpl(
            { self: DatabaseMultiValueIssueCustomField<ValueType>, name: String, valueType: Class<out ValueType> ->
                MultiFieldValues(self, name, valueType)
            },
            valueClass,
            LinkMetaData<DatabaseMultiValueIssueCustomField<ValueType>, Collection<ValueType>>(null, CustomChildLinkSequenceResourceFactory<ValueType>())
        )
    }.filter(noopSecurityFilter())

    @JsonIgnore
    fun getBaseType(): KClass<out ValueType> {
        return valueClass.kotlin
    }

    @JsonIgnore
    fun getParent(): Issue {
        // The constructor accepts a null issue, so this throws NullPointerException for a field
        // built without one.
        return issue!!
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // The star projection checks only the field kind, not its value type; the entity lookup
        // below is what checks each value.
        if (that !is DatabaseMultiValueIssueCustomField<*>) {
            throw BadRequestException("Incompatible field type: ${this.id}")
        }

        // Each incoming value must match an existing entity. For example, with three values where
        // one is unknown, the map throws BadRequestException carrying that value's identifier.
        applyCollection(this, that, DatabaseMultiValueIssueCustomField<ValueType>::value) { it ->
            it.value.map { value ->
                findDatabaseEntity(value) ?: throw BadRequestException(Localization.noFieldValueForId(tryGetIdentifier(value)))
            }
        }
    }
}
