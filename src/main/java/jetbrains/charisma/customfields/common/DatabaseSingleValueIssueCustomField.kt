/*
 * Backs an issue custom field that holds at most one database entity, kept in rawValue. Reading
 * turns the stored XdEntity back into valueClass. Writing takes four steps: it skips unchanged
 * values, asks the field type whether the value is allowed, records a move command, and then
 * stores the value. updateFrom resolves each incoming entity through findDatabaseEntity first, so
 * a request naming an unknown entity fails with BadRequestException.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.kt

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

import kotlinx.dnq.XdEntity

@RestPublic
abstract class DatabaseSingleValueIssueCustomField<ValueType : DatabaseEntity> (
        i: Issue? = null,
        pcf: ProjectCustomField? = null) : SecuredIssueCustomField(i, pcf), SingleValueIssueCustomField<ValueType>,
            EntityIssueCustomField<ValueType> {

    @get:JsonIgnore
    val baseType: KClass<out ValueType>
        get() {
            // Follows whatever valueClass the subclass supplies, seen as a Kotlin class.
            return valueClass.kotlin
        }

    @RestPublic
    override var value: ValueType? by nullableDelegate {
        // Child resources are built by CustomChildLinkResourceFactory, and noopSecurityFilter is
        // applied to this property.
        val data = PropertyMetaData<DatabaseSingleValueIssueCustomField<ValueType>, ValueType?>(null, CustomChildLinkResourceFactory<ValueType>(), noopSecurityFilter())
        object : PropertyDelegate<DatabaseSingleValueIssueCustomField<ValueType>, ValueType?>(data) {
            override fun getValue(thisRef: DatabaseSingleValueIssueCustomField<ValueType>, property: KProperty<*>): ValueType? {
                // A null rawValue reads as null; otherwise the underlying entity is wrapped as
                // valueClass.
                return (this@DatabaseSingleValueIssueCustomField.rawValue as XdEntity?)?.entity?.kt(valueClass)
            }

            override fun setValue(thisRef: DatabaseSingleValueIssueCustomField<ValueType>, property: KProperty<*>, value: ValueType?) {
                // Requires both projectCustomField and its field; either being null throws here.
                val customField = projectCustomField!!.field!!
                // A null value means clearing the field, and it still goes through the permission
                // check below.
                val valueEntity = value?.xdEntity
                // Nothing to do when the stored value is unchanged
                if (this@DatabaseSingleValueIssueCustomField.rawValue == valueEntity) {
                    return
                }
                val xdIssue = issue!!.xdEntity
                // A rejected value raises FieldException on "value" and leaves rawValue untouched.
                if (!customField.customFieldType.canSetValue(xdIssue, customField.xdEntity, valueEntity)) {
                    throw FieldException("value", DatabaseSingleValueIssueCustomField::class.java, message = Localization.valueNotAllowed())
                }
                // Runs only after the check passes, and before rawValue is overwritten.
                setMoveCommand(projectCustomField!!.xdEntity, xdIssue, valueEntity)
                this@DatabaseSingleValueIssueCustomField.rawValue = valueEntity
            }
        }
    }

    @get:JsonIgnore
    val parent: Issue get() = issue!!

    override fun updateFrom(that: Entity) {
        // A null incoming value passes through as null; a non-null one must resolve to an existing
        // entity.
        apply(that, DatabaseSingleValueIssueCustomField<ValueType>::value) {
            it.value?.let {
                // With the default tryGetIdentifier, the message always receives the literal "id".
                findDatabaseEntity(it) ?: throw BadRequestException(Localization.noFieldValueForId(tryGetIdentifier(it)))
            }
        }
    }
}
