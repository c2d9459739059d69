/*
 * Chains CTRL, ALT and "N", which NewSubtaskBinding binds with os UserOS.MACINTOSH.
 */
package jetbrains.charisma.shortcuts

internal object NewSubtaskKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus("N")
  }
}
