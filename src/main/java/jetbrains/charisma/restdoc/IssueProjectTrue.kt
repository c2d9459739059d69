package jetbrains.charisma.restdoc

/**
 * Parameterless predicate whose every invocation returns true with no side effects.
 */
val IssueProjectTrue: () -> Boolean = { true }
