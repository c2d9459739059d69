/*
 * Passes keyStroke PreviousItemKeys as its only factory, with no OS argument.
 */
package jetbrains.charisma.shortcuts

object PreviousItemBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind { PreviousItemKeys() }
  }
}
