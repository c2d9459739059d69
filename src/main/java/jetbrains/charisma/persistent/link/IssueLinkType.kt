/*
 * Exposes an issue link type over REST as a view of a persistent link prototype. String and
 * boolean fields map through metadata delegates, the derived values come from the backing entity,
 * and updates are limited to admins.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

@RestPublic
open class IssueLinkType : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdIssueLinkPrototype>()

    // exposed under the "id" field
    open val uid by long().by("id")
    var name by string()
    var localizedName by string()
    var sourceToTarget by string()
    var localizedSourceToTarget by string()
    var targetToSource by string()
    var localizedTargetToSource by string()
    var directed by boolean()
    var aggregation by boolean()
    /**
     * Computed on each read from the backing entity, so neither this nor usagesCount can be set
     * through the resource.
     */
    open val readOnly get() = xdEntity.isReadOnly
    open val usagesCount get() = xdEntity.usagesCount

    /**
     * Any caller may read a link type, but canUpdate requires the logged-in user to hold
     * ADMIN_UPDATE_APP.
     */
    override fun canAccess() = true

    override fun canUpdate() = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Only these eight properties are passed to apply with the incoming entity, after
        // super.updateFrom; uid, readOnly and usagesCount are left out.
        val simpleProps = arrayListOf(
                IssueLinkType::name,
                IssueLinkType::localizedName,
                IssueLinkType::sourceToTarget,
                IssueLinkType::localizedSourceToTarget,
                IssueLinkType::targetToSource,
                IssueLinkType::localizedTargetToSource,
                IssueLinkType::directed,
                IssueLinkType::aggregation
        )
        simpleProps.forEach { apply(that, it) }
    }
}
