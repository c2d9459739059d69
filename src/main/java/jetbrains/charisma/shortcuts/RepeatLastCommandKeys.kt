/*
 * Returns Ctrl plus Alt plus the letter K, chained with plus.
 */
package jetbrains.charisma.shortcuts

object RepeatLastCommandKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + ALT + "K"
  }
}
