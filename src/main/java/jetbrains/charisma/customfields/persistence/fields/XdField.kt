package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import jetbrains.charisma.persistent.sortOrder.OrdinalBasedEntity

@ApiClass
@ApiDoc("Represents a value of a custom field that takes its values from a bundle.")
abstract class XdField(entity: Entity) : XdEntity(entity), OrdinalBasedEntity {
    companion object : XdNaturalEntityType<XdField>("Field", LegacyStoreContainer)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The name of the value.")
    var name by xdRequiredStringProp(trimmed = true)

    /** The position of the value in its bundle. */
    override var ordinal by xdIntProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The description of the value.")
    var description by xdStringProp()

    /** The index of the value's color in the palette; 0 for none. */
    var colorIndex by xdIntProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("If the value is archived, this property is `true`.")
    var archived by xdBooleanProp()

    var bundle: XdFieldBundle<*>? by xdLink0_1(XdFieldBundle<*>::children)

    /** The text the value is shown as. */
    open val presentation: String get() = name

    /** Copies what describes the value, but its name and bundle, from another value. */
    open fun copyProperties(from: XdField) {
        description = from.description
        ordinal = from.ordinal
        colorIndex = from.colorIndex
        archived = from.archived
    }

    /** A value of the same name and properties in the bundle. */
    fun createCopy(bundle: XdFieldBundle<*>): XdField = bundle.createElement(name).also { it.copyProperties(this) }

    /**
     * Merges the value into [to]: [prepare] gets this value first, then what refers to it is moved
     * over to [to], and it is deleted.
     */
    fun merge(to: XdField, prepare: (XdField) -> Unit = {}) {
        prepare(this)
        fieldHandlers.mergeHandlers.forEach { it.handleFieldMerge(this, to) }
        delete()
    }

    /** What refers to the value in its bundle goes with it. */
    override fun destructor() {
        bundle?.let { bundle -> fieldHandlers.removeHandlers.forEach { it.handleFieldRemove(this, bundle) } }
    }
}
