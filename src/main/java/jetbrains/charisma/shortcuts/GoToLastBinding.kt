/*
 * Binds the given key stroke to END through GoToLastKeys, with no filter.
 */
package jetbrains.charisma.shortcuts

object GoToLastBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(keyFactory = GoToLastKeys)
  }
}
