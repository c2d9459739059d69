/*
 * Makes two bind calls: NextIssueShiftKey with os set to UserOS.MACINTOSH, then NextIssueKey with
 * no os argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

internal object NextIssueBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(os = UserOS.MACINTOSH, keyFactory = NextIssueShiftKey)
    newKeyStroke.bind(keyFactory = NextIssueKey)
  }
}
