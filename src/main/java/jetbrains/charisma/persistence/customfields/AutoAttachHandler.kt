/*
 * Declares an attach step for a project, plus calls that set, clear and query an ignore flag.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.youtrack.core.persistent.issue.XdProject

interface AutoAttachHandler {
  val isIgnoreThread: Boolean

  fun ignoreThread()

  fun removeIgnoreThread()

  fun attach(project: XdProject)
}
