package jetbrains.youtrack.refactoring

/**
 * Open subclass that adds no members to AbstractRefactoringList.
 */
open class RingContextRefactoringList : AbstractRefactoringList()
