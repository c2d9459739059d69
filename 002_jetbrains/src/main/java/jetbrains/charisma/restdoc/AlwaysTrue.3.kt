package jetbrains.charisma.restdoc

/**
 * Constant predicate: each call to invoke returns true, taking no inputs.
 */
internal object AlwaysTrue: () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
