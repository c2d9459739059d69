package jetbrains.jetpass.auth.module.core.dnq.xd

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp

/**
 * The authentication module of the sign-in server's own logins and passwords.
 */
class XdCoreAuthModule(entity: Entity) : XdEntity(entity) {
    var disabled by xdBooleanProp()

    companion object : XdSingletonEntityType<XdCoreAuthModule>() {
        val instance: XdCoreAuthModule get() = get()

        override fun XdCoreAuthModule.initSingleton() {}
    }
}
