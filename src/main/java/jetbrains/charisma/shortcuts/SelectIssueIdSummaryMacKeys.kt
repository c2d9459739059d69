/*
 * Returns Shift, Cmd and Alt plus C, with CMD in CTRL's place.
 */
package jetbrains.charisma.shortcuts

object SelectIssueIdSummaryMacKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return SHIFT + CMD + ALT + "C"
  }
}
