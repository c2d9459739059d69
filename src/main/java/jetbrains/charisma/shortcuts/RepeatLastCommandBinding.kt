/*
 * Passes keyStroke RepeatLastCommandKeys as its only factory, with no OS argument.
 */
package jetbrains.charisma.shortcuts

object RepeatLastCommandBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind { RepeatLastCommandKeys() }
  }
}
