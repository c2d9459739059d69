/*
 * Builds CTRL plus SHIFT plus "1" by chaining plus calls on each invocation.
 */
package jetbrains.charisma.shortcuts

internal object MyWatchFolderKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus("1")
  }
}
