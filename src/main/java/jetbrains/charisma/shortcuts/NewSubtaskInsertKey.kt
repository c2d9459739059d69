/*
 * Chains CTRL, ALT and KeyList.INSERT, which NewSubtaskBinding binds without an os argument.
 */
package jetbrains.charisma.shortcuts

internal object NewSubtaskInsertKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(KeyList.INSERT)
  }
}
