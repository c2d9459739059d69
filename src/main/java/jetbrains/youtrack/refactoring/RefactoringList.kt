/*
 * Concrete refactoring list; all behaviour comes from AbstractRefactoringList.
 */
package jetbrains.youtrack.refactoring

open class RefactoringList : AbstractRefactoringList()
