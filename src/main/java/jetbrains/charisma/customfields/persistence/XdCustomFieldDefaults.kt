package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

open class XdCustomFieldDefaults(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdCustomFieldDefaults>("CustomFieldDefaults", LegacyStoreContainer) {
        override fun new(init: XdCustomFieldDefaults.() -> Unit) = super.new {
            doInit(this)
            init()
        }

        fun doInit(defaults: XdCustomFieldDefaults) {
            defaults.canHaveNullValue = true
            defaults.isPrivate = false
        }
    }

    var nullValueText by xdStringProp()

    var canHaveNullValue by xdBooleanProp()

    var prototype: XdCustomFieldPrototype by xdParent(XdCustomFieldPrototype::defaults)

    var readPermissionName by xdRequiredStringProp()

    var writePermissionName by xdRequiredStringProp()

    var visibleTo by xdLink0_1(XdUserGroup)

    var updatableBy by xdLink0_1(XdUserGroup)

    var isPrivate: Boolean
        get() = Permission.PRIVATE_READ_ISSUE.name == readPermissionName || Permission.PRIVATE_UPDATE_ISSUE.name == writePermissionName
        set(isPrivate) {
            if (isPrivate) {
                readPermissionName = Permission.PRIVATE_READ_ISSUE.name
                writePermissionName = Permission.PRIVATE_UPDATE_ISSUE.name

            } else {
                readPermissionName = Permission.READ_ISSUE.name
                writePermissionName = Permission.UPDATE_ISSUE.name
            }
        }

    open fun getOldBundle(): XdBundle<*>? = null

    open fun clone(field: XdCustomFieldPrototype): XdCustomFieldDefaults {
        return XdCustomFieldDefaults.new {
            field.defaults = this
            this@XdCustomFieldDefaults.copyTo(this)
        }
    }

    open fun copyTo(defaults : XdCustomFieldDefaults) {
        defaults.canHaveNullValue = this.canHaveNullValue
        defaults.nullValueText = this.nullValueText
        defaults.readPermissionName = this.readPermissionName
        defaults.writePermissionName = this.writePermissionName
    }

    open fun applyDefaults(field: XdProjectCustomField) {
        field.canBeEmpty = canHaveNullValue

        val nullValueText = nullValueText
        if (nullValueText?.isNotEmpty() ?: false) {
            field.nullValueText = nullValueText
        }

        field.readPermissionName = readPermissionName
        field.writePermissionName = writePermissionName

        field.visibleTo = visibleTo
        field.updatableBy = updatableBy
    }
}
