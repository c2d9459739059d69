/*
 * Returns Cmd plus A, the MACINTOSH factory in SelectAllBinding.
 */
package jetbrains.charisma.shortcuts

object SelectAllMacKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CMD + "A"
  }
}
