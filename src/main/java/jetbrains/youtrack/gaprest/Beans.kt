package jetbrains.youtrack.gaprest

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getTransientEntityStore(): TransientEntityStoreImpl = ServiceLocator.getBean("transientEntityStore") as TransientEntityStoreImpl

/**
 * The store every REST entity is read from and written to.
 */
val transientEntityStore: TransientEntityStoreImpl
    @JvmName("transientEntityStoreBean")
    get() = getTransientEntityStore()
