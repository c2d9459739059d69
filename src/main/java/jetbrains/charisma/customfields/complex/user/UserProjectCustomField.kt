/*
 * Exposes a user-typed custom field's per-project settings over REST, backed by an
 * XdUserProjectCustomField entity. The bundle and the default users are delegated properties onto
 * that entity. updateBundle moves the field to another users bundle only when the entity permits
 * the move.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.toXd

@RestPublic
open class UserProjectCustomField : BundleProjectCustomField<UserBundle, User>() {

    override val xdEntity: XdUserProjectCustomField by entityDelegate()

    /**
     * The bundle is served as a sub-resource of the project field and read through
     * noopSecurityFilter.
     */
    override var bundle: UserBundle? by directed(UserBundle::class.java)
            .resource(projectFieldBundleSubResource)
            .filter(noopSecurityFilter())

    /**
     * Default values are read from and written to the entity's defaultUsers link.
     */
    override var defaultValues: Collection<User> by directed_many(User::class.java)
            .by("defaultUsers")

    override fun updateBundle(bundle: Bundle) {

        val transientBundle: XdUsersBundle = (bundle.find() as Bundle).entity.toXd()

        // The requested bundle is first resolved to its stored entity. Choosing the bundle already
        // in use returns early, with no move and no flush.
        if (transientBundle.entity == this@UserProjectCustomField.bundle?.entity) {
            return
        }

        // If the entity refuses the move, a FieldException on the bundle field reports it with a
        // localized message, and nothing is changed.
        if (!xdEntity.canMoveToBundle(transientBundle)) {
            throw FieldException("bundle", UserProjectCustomField::class.java, "cannot-move-to-selected-bundle", Localization.cantMoveToBundle())
        }
        xdEntity.moveToBundle(transientBundle)
        flush()
    }

}
