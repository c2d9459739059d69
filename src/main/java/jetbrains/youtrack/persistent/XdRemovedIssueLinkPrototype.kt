/*
 * Keeps a record of an issue link prototype after it is removed. The companion's new copies the
 * source prototype's association names, directions, display name, directed and aggregation flags
 * and external reference links onto a fresh entity, then stamps the removal time and the logged-in
 * user. find looks a record up by name.
 */
package jetbrains.youtrack.persistent

import java.time.Instant

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

@ApiJsDocIgnore
open class XdRemovedIssueLinkPrototype(entity: Entity) : XdAbstractIssueLinkPrototype(entity) {
    companion object : XdNaturalEntityType<XdRemovedIssueLinkPrototype>("RemovedIssueLinkPrototype", LegacyStoreContainer) {
        /**
         * The argument is trimmed, but the stored name is compared as it is; returns the first
         * match, or null when none matches.
         */
        fun find(name: String): XdRemovedIssueLinkPrototype? = filter { it.name eq name.trim() }.firstOrNull()
        fun new(inheritFrom: XdIssueLinkPrototype) {
            super.new {
                sourceToTargetAssociationName = inheritFrom.sourceToTargetAssociationName
                targetToSourceAssociationName = inheritFrom.targetToSourceAssociationName
                sourceToTarget = inheritFrom.sourceToTarget
                targetToSource = inheritFrom.targetToSource
                // Stores the source's namePresentation, so namePresentation on this record returns
                // that same display text.
                name = inheritFrom.namePresentation
                directed = inheritFrom.directed
                aggregation = inheritFrom.aggregation
                // Removal time in epoch milliseconds, taken from the system clock when the record
                // is created.
                this.removed = Instant.now().toEpochMilli()
                removedBy = xdLoggedInUser
                // Copies the externalReferences links one by one at the raw entity level, so the
                // new record points to the same referenced entities as the source.
                inheritFrom.entity.getLinks("externalReferences").forEach {
                    entity.addLink("externalReferences", it)
                }
            }
        }
    }

    var name by xdRequiredStringProp()
    override val namePresentation: String
        get() = this.name
    var removed by xdRequiredLongProp()
    var removedBy by xdLink1(XdUser)

}
