/*
 * Gives keyStroke two factories: SelectIssueIdSummaryMacKeys tagged with UserOS.MACINTOSH, and
 * SelectIssueIdSummaryKeys passed without any OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object SelectIssueIdSummaryBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH) { SelectIssueIdSummaryMacKeys() }
    keyStroke.bind { SelectIssueIdSummaryKeys() }
  }
}
