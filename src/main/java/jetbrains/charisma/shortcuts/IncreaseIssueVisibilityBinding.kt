/*
 * Binds the key stroke to IncreaseIssueVisibilityFirefoxKeys when the browser is Firefox, then to
 * IncreaseIssueVisibilityKeys with no browser or OS filter.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserBrowser

object IncreaseIssueVisibilityBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(browser = UserBrowser.FIREFOX, keyFactory = IncreaseIssueVisibilityFirefoxKeys)
    keyStroke.bind(keyFactory = IncreaseIssueVisibilityKeys)
  }
}
