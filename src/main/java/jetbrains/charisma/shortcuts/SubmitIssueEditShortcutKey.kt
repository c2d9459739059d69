/*
 * Returns plain Enter with no modifier, as SubmitSearchFieldShortcutKey also does.
 */
package jetbrains.charisma.shortcuts

object SubmitIssueEditShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = KeyList.ENTER
}
