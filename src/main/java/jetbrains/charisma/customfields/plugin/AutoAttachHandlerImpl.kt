/*
 * Attaches every auto-attached custom field prototype to a project that has no field for it yet,
 * creating the project field through the prototype's type. A per-thread flag can suppress this.
 * ignoreThread marks the current thread so that attach returns at once, and the thread stays
 * marked until removeIgnoreThread is called.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.persistence.customfields.AutoAttachHandler
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.mapDistinct
import org.springframework.stereotype.Service

@Service("autoAttachHandler")
class AutoAttachHandlerImpl : AutoAttachHandler {

  /**
   * Each thread gets its own value, defaulting to false, so threads that never called ignoreThread
   * attach normally.
   */
  private val ignoreThread: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }

  override val isIgnoreThread: Boolean get() = ignoreThread.get()

  override fun ignoreThread() {
    ignoreThread.set(true)
  }

  override fun removeIgnoreThread() {
    // remove drops this thread's entry, so the next get falls back to the initial false.
    ignoreThread.remove()
  }

  override fun attach(project: XdProject) {
    if (isIgnoreThread) return

    // auto-attached prototypes that the project doesn't have a field for yet
    XdCustomFieldPrototype.filter { it.autoAttached.eq(true) }
            .exclude(project.fields.mapDistinct { it.prototype })
            .asSequence()
            .forEach { it.type.getProjectCustomField(project, it) }
  }
}
