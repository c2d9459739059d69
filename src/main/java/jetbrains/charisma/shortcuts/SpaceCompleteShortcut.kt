/*
 * Binds whatever SpaceCompleteShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SpaceCompleteShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SpaceCompleteShortcutKey() }
    }
}
