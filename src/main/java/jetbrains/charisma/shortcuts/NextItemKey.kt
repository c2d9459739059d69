/*
 * Supplies KeyList.DOWN alone, with no modifier, each time it is invoked.
 */
package jetbrains.charisma.shortcuts

internal object NextItemKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.DOWN
  }
}
