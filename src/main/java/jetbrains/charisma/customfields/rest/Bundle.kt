/*
 * Base REST entity for the value sets (bundles) of custom fields. Subclasses supply the stored
 * XdBundle, and this class exposes its name and an update flag and sends read and update checks to
 * the stored bundle's access rules. The companion maps stored entity types to the subclasses so
 * that a raw database entity can be wrapped in the matching class.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.complex.build.BuildBundle
import jetbrains.charisma.customfields.complex.enumeration.EnumBundle
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundle
import jetbrains.charisma.customfields.complex.state.StateBundle
import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.complex.version.VersionBundle
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.util.entityType

/**
 * A named set of values that project fields take their values from.
 */
@RestPublic
abstract class Bundle : DatabaseEntity() {
    /**
     * Each subclass supplies its own stored bundle type, while the members here rely only on the
     * common XdBundle.
     */
    abstract override val xdEntity: XdBundle<*>

    var name: String? by string()

    /**
     * Derived from canUpdate, so clients learn whether the current user may edit this bundle.
     */
    val isUpdateable: Boolean by readOnlyDelegate { canUpdate() }

    /**
     * Beyond the base update, only the name is copied from the incoming entity here.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, Bundle::name)
    }

    override fun canAccess(): Boolean = xdEntity.isAccessible(Operation.READ)

    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)

    companion object {
        /**
         * The bundle classes by the type of the stored bundles they stand for.
         */
        val classes: Map<String, Class<out Bundle>> by lazy {
            // Built lazily on first access. The keys are stored entity type names, and wrap passes
            // this map to the database to choose the class.
            mapOf(
                    XdEnumFieldsBundle.entityType to EnumBundle::class.java,
                    XdBuildsBundle.entityType to BuildBundle::class.java,
                    XdStatesBundle.entityType to StateBundle::class.java,
                    XdProjectVersionsBundle.entityType to VersionBundle::class.java,
                    XdOwnedFieldBundle.entityType to OwnedBundle::class.java,
                    XdUsersBundle.entityType to UserBundle::class.java
            )
        }

        /**
         * The bundle of the class its stored type asks for.
         */
        fun wrap(entity: jetbrains.exodus.entitystore.Entity): Bundle = XodusDatabase.wrapWithTypeNames(classes, entity) as Bundle
    }
}
