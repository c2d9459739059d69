package jetbrains.charisma.shortcuts

/**
 * Firefox-only variant, bound with browser = UserBrowser.FIREFOX in the stroke.
 */
object DecreaseIssueVisibilityFirefoxShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        // Firefox reports the minus key as key code 173
        return (CTRL + ALT) + 173;
    }
}
