/*
 * Runs work in a transaction under a fresh GapContext and offers delegates that cache a computed
 * value in that context's per-request map.
 */
@file:JvmName("GapContextKt")

package jetbrains.charisma.persistent

import jetbrains.charisma.context.ContextProvider
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.api.webr.transactionalInScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import webr.framework.controller.BeanContainer

fun <T> BeanContainer.gapTransactionalInScope(action: (TransientStoreSession) -> T) : T {
    try {
        val context = GapContext()
        ContextProvider.setContext(context)
        return transactionalInScope(action)
    } finally {
        ContextProvider.unsetContext()
    }
}

fun <R, T: Any> gapContextLazy(provider: (R) -> T): ReadOnlyProperty<R, T> =
        object : ReadOnlyProperty<R, T> {
            // Keyed by the delegate object, so each property keeps one value per context.
            override fun getValue(thisRef: R, property: KProperty<*>): T =
                    GapContext.getValue().perRequestData.getOrPut(this) { provider(thisRef) } as T
        }

fun <R, T: Any?> gapContextLazyNullable(provider: (R) -> T): ReadOnlyProperty<R, T?> =
        object : ReadOnlyProperty<R, T?> {
            override fun getValue(thisRef: R, property: KProperty<*>): T? =
                    (ContextProvider.getContext() as? GapContext)?.perRequestData?.getOrPut(this) { provider(thisRef) } as? T
        }
