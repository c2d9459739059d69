package jetbrains.charisma.shortcuts

/**
 * Binds MoveToProjectsKey once, with no os argument.
 */
internal object MoveToProjectsBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(newKey = MoveToProjectsKey)
  }
}
