package jetbrains.charisma.restdoc

/**
 * Parameterless predicate that yields true on every call, taking no input.
 */
val IssueSummaryTrue: () -> Boolean = { true }
