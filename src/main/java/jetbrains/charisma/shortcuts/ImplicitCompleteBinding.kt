/*
 * Binds the given key stroke to TAB through ImplicitCompleteKeys, with no filter.
 */
package jetbrains.charisma.shortcuts

object ImplicitCompleteBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(keyFactory = ImplicitCompleteKeys)
  }
}
