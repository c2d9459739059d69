package jetbrains.youtrack.refactoring

/**
 * Groups refactoring lists under a name returned by getName.
 */
interface RefactoringContainer {
    fun getName(): String
    fun getRefactoringLists(): List<AbstractRefactoringList>
}
