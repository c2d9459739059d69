package jetbrains.charisma.shortcuts

/**
 * SHIFT+TAB moves focus to projects; MoveToProjectsBinding registers it.
 */
object MoveToProjectsKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return SHIFT + KeyList.TAB
  }
}
