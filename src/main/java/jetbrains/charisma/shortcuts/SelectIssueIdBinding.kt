/*
 * Gives keyStroke two factories: SelectIssueIdMacKeys tagged with UserOS.MACINTOSH, and
 * SelectIssueIdKeys passed without any OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object SelectIssueIdBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH) { SelectIssueIdMacKeys() }
    keyStroke.bind { SelectIssueIdKeys() }
  }
}
