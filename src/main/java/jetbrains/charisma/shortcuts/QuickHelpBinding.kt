/*
 * Passes keyStroke QuickHelpKeys as its only factory, with no OS argument.
 */
package jetbrains.charisma.shortcuts

object QuickHelpBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind { QuickHelpKeys() }
  }
}
