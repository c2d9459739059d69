/*
 * Returns Shift, Ctrl and Alt plus C, chained left to right.
 */
package jetbrains.charisma.shortcuts

object SelectIssueIdSummaryKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return SHIFT + CTRL + ALT + "C"
  }
}
