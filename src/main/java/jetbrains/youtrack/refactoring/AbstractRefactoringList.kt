/*
 * Holds a replaceable list of refactorings, empty until something assigns one.
 */
package jetbrains.youtrack.refactoring

open class AbstractRefactoringList {
    var refactorings: List<XdRefactoring> = listOf()
}
