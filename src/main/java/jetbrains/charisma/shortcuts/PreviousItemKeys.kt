/*
 * Returns the bare up arrow from KeyList, with no modifier added.
 */
package jetbrains.charisma.shortcuts

object PreviousItemKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.UP
  }
}
