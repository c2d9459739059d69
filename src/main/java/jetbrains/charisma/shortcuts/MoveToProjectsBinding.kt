package jetbrains.charisma.shortcuts

/**
 * Binds MoveToProjectsKeys once, with no os argument.
 */
internal object MoveToProjectsBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(keyFactory = MoveToProjectsKeys)
  }
}
