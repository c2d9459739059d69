/*
 * Exposes a custom field condition as a REST resource stored in an XdFieldBasedCondition entity,
 * holding a bundle project field, a show-for-null flag and a set of bundle elements. On read, the
 * field and values links are turned into REST objects by their own wrappers. updateFrom copies all
 * three from another entity before the parent's update runs.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.CustomFieldCondition
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.projectFieldsPlugin
import jetbrains.exodus.entitystore.Entity as ExodusEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.gaprest.db.helpers.DirectedWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.resource.ChildLinkSequenceResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find
import kotlin.reflect.KProperty

open class FieldBasedCondition : CustomFieldCondition() {
    override val xdEntity: XdFieldBasedCondition by entityDelegate()

    /**
     * May be null; when set, it comes from a child link resource.
     */
    var field: BundleProjectCustomField<*, *>? by nullableDelegate {
        object : DirectedWrapper<FieldBasedCondition, BundleProjectCustomField<*, *>>(BundleProjectCustomField::class.java, LinkMetaData(null, ChildLinkResourceFactory())) {
            override fun getValue(thisRef: FieldBasedCondition, property: KProperty<*>): BundleProjectCustomField<*, *>? {
                // A missing link yields null; otherwise the raw linked entity is wrapped by
                // projectFieldsPlugin.wrapProjectField.
                return getRawValue(property, thisRef)?.let { projectFieldsPlugin.wrapProjectField(it) as BundleProjectCustomField<*, *> }
            }
        }
    }

    var showForNullValue by boolean()

    var values: Collection<BundleElement> by delegate {
        OneWayDelegateImpl(
                { source: FieldBasedCondition, name: String, type: Class<out BundleElement> ->
                    object : LinkDatabaseEntities<FieldBasedCondition, BundleElement>(source, name, type) {
                        // Each linked database entity becomes a BundleElement through
                        // BundleElement.wrap.
                        override fun wrapTarget(type: Class<out BundleElement>, entity: ExodusEntity): BundleElement = BundleElement.wrap(entity)
                    }
                }, BundleElement::class.java, LinkMetaData(null, ChildLinkSequenceResourceFactory())
        )
    }

    override fun updateFrom(that: Entity) {
        applyLink(that, FieldBasedCondition::field)
        apply(that, FieldBasedCondition::showForNullValue)
        // Each incoming value is resolved by find, so the stored collection holds the looked-up
        // elements, not the incoming objects.
        applyCollection(that, FieldBasedCondition::values) { it.values.map { v -> v.find() as BundleElement } }
        // The parent update runs only after this class's own properties are copied.
        super.updateFrom(that)
    }

    override fun canAccess(): Boolean = true
}
