/*
 * Registers recurring tasks with the shared timer. The first two pass the entity store captured at
 * registration to the action, and expire once that store's environment closes. periodicFor runs
 * its action on a weakly held object at most once per interval, inside the web scope captured at
 * registration, and expires once the object is collected.
 */
package jetbrains.charisma.main

import java.lang.ref.WeakReference
import jetbrains.exodus.core.execution.SharedTimer
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.core.persistent.persistentEntityStore
import kotlinx.dnq.query.DnqFilterDsl
import webr.framework.controller.WebLocalScope

@DnqFilterDsl
fun periodic(action: (PersistentEntityStore) -> Unit) {
    val store = persistentEntityStore
    SharedTimer.registerPeriodicTask(object : SharedTimer.ExpirablePeriodicTask {
        override fun run() {
            action(store)
        }

        override fun isExpired(): Boolean {
            return !store.environment.isOpen
        }
    })
}

@DnqFilterDsl
fun periodicIn(millis: Long, action: (PersistentEntityStore) -> Unit) {
    val store = persistentEntityStore
    SharedTimer.registerPeriodicTaskIn(object : SharedTimer.ExpirablePeriodicTask {
        override fun run() {
            action(store)
        }

        override fun isExpired(): Boolean {
            return !store.environment.isOpen
        }
    }, millis)
}

@DnqFilterDsl
fun <T> periodicFor(obj: T, seconds: Int, action: T.() -> Unit) {
    // Taken on the registering thread so that timer runs can reuse its bean container.
    val scope = WebLocalScope.getContainerDontCreate()

    SharedTimer.registerPeriodicTask(object : SharedTimer.ExpirablePeriodicTask {
        var lastScheduled = System.currentTimeMillis()
        val ref = WeakReference<T>(obj)
        override fun run() {
            val ticks = System.currentTimeMillis()
            // With seconds = 30, ticks are skipped until more than 30000 ms have passed since the
            // last action.
            if (ticks > lastScheduled + seconds.toLong() * 1000) {
                WebLocalScope.setLocalBeanContainer(scope)
                try {
                    ref.get()?.let {
                        action(it)
                    }
                } finally {
                    // Runs even if the action throws, so no bean container stays on the timer
                    // thread.
                    WebLocalScope.removeLocalBeanContainer()
                }
                lastScheduled = ticks
            }
        }

        // The task ends once the watched object has been garbage collected
        override fun isExpired(): Boolean {
            return ref.get() == null
        }
    })
}
