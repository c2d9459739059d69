/*
 * Binds the given stroke twice: first a Firefox-only key-code variant, then the default minus-key
 * combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserBrowser

object DecreaseIssueVisibilityShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind(browser = UserBrowser.FIREFOX) { DecreaseIssueVisibilityFirefoxShortcutKey() };
        // This binding passes no browser argument, unlike the Firefox one above.
        newKeyStroke.bind { DecreaseIssueVisibilityShortcutKey() };
    }
}
