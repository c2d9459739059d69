/*
 * Builds ALT plus KeyList.INSERT, which NewIssueBinding binds without an os argument.
 */
package jetbrains.charisma.shortcuts

internal object NewIssueInsertKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return ALT.plus(KeyList.INSERT)
  }
}
