/*
 * Binds the given key stroke to ForceCompleteKeys with no OS or browser filter.
 */
package jetbrains.charisma.shortcuts

object ForceCompleteBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(keyFactory = ForceCompleteKeys)
  }
}
