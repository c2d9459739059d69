package jetbrains.youtrack.core.ssl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdLink0_N

/**
 * The client keys the server can present on TLS connections.
 */
class XdKeyStorage(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdKeyStorage>("KeyStorage", LegacyStoreContainer) {
        override fun XdKeyStorage.initSingleton() {}
    }

    val entries by xdLink0_N(XdStorageEntry, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)
}

/**
 * The certificates the server trusts on TLS connections besides those the runtime trusts.
 */
class XdTrustStorage(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdTrustStorage>("TrustStorage", LegacyStoreContainer) {
        override fun XdTrustStorage.initSingleton() {}
    }

    val entries by xdLink0_N(XdStorageEntry, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)
}
