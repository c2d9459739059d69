package jetbrains.charisma.restdoc

/**
 * Second parameterless predicate, identical in behaviour: it returns true on each call.
 */
val IssueNumberTrue2: () -> Boolean = { true }
