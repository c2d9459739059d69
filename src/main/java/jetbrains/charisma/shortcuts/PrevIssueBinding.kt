/*
 * Gives keyStroke two factories: PrevIssueMacKeys tagged with UserOS.MACINTOSH, and PrevIssueKeys
 * without an OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object PrevIssueBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH) { PrevIssueMacKeys() }
    keyStroke.bind { PrevIssueKeys() }
  }
}
