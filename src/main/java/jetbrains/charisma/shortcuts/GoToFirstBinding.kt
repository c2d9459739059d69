/*
 * Binds the given key stroke to HOME through GoToFirstKeys, with no filter.
 */
package jetbrains.charisma.shortcuts

object GoToFirstBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(keyFactory = GoToFirstKeys)
  }
}
