/*
 * Returns Cmd plus C, the MACINTOSH factory in SelectIssueIdBinding.
 */
package jetbrains.charisma.shortcuts

object SelectIssueIdMacKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CMD + "C"
  }
}
