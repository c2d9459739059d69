package jetbrains.youtrack.core.ssl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import java.security.KeyStore

/**
 * A named key store (PKCS #12) kept in the database: a client key with its certificates, or
 * certificates to trust.
 */
class XdStorageEntry(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdStorageEntry>("StorageEntry", LegacyStoreContainer)

    var name by xdRequiredStringProp()

    /**
     * The key store file.
     */
    var content by xdBlobProp()

    var password by xdStringProp()

    /**
     * The stored key store; an empty one when there is no content.
     */
    fun toKeyStore(): KeyStore = KeyStore.getInstance(KEY_STORE_TYPE).apply {
        val stream = content
        if (stream == null) load(null, null) else stream.use { load(it, password?.toCharArray()) }
    }
}

internal const val KEY_STORE_TYPE = "PKCS12"
