/*
 * Makes two bind calls: NewIssueKey with os set to UserOS.MACINTOSH, then NewIssueInsertKey with
 * no os argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

internal object NewIssueBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(os = UserOS.MACINTOSH, keyFactory = NewIssueKey)
    newKeyStroke.bind(keyFactory = NewIssueInsertKey)
  }
}
