/*
 * Exposes an XdStorageEntry as a REST entity whose only mapped field is name, with the backing
 * entity resolved through entityDelegate.
 */
package jetbrains.charisma.ssl.keystore

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.ssl.XdStorageEntry
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class StorageEntry : DatabaseEntity() {
    override val xdEntity: XdStorageEntry by entityDelegate<XdStorageEntry>()

    var name: String? by string()

    /**
     * Every entry passes this check, so the permission test is in SslKeysResource.assertAccess.
     */
    override fun canAccess() = true

    override fun updateFrom(that: Entity) {
        // Only name is copied from the incoming entity.
        apply(that, StorageEntry::name)
    }
}
