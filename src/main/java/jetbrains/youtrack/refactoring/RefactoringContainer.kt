package jetbrains.youtrack.refactoring

/**
 * Groups refactoring lists under a name.
 */
interface RefactoringContainer {
    val name: String
    val refactoringLists: List<AbstractRefactoringList>
}
