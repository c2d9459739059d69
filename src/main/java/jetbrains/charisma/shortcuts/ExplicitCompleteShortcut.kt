/*
 * Binds ExplicitCompleteKey to the given key stroke with null OS and browser arguments.
 */
package jetbrains.charisma.shortcuts

internal object ExplicitCompleteShortcut : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(null, null, ExplicitCompleteKey)
  }
}
