/*
 * Serves the entries of the key storage under the admin/sslKeys path. Reads are gated by the
 * logged-in user's permissions. getAll takes the entries of XdKeyStorage.get() and wraps each
 * underlying entity as a StorageEntry, the type that SimpleTypeMapping pairs with XdStorageEntry.
 */
package jetbrains.charisma.ssl.keystore

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.ssl.XdKeyStorage
import jetbrains.youtrack.core.ssl.XdStorageEntry
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import kotlinx.dnq.query.asIterable

@Path("admin/sslKeys")
class SslKeysResource : XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(XdStorageEntry, StorageEntry::class.java)) {
    override fun assertAccess() = xdLoggedInUser.run {
        // Either permission is enough: a user holding only UPDATE_PROJECT passes this check.
        assertAccess(hasPermission(Permission.ADMIN_READ_APP) || hasPermission(Permission.UPDATE_PROJECT))
    }

    override fun getAll(): Sequence<DatabaseEntity> = getEntries().asSequence().map { XodusDatabase.wrap(StorageEntry::class.java, it.entity) as StorageEntry }

    private fun getEntries(): Iterable<XdStorageEntry> = XdKeyStorage.get().entries.asIterable()
}
