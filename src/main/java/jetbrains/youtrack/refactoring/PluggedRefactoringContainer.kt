/*
 * Registers a Spring bean that groups every injected RefactoringList under the fixed name of
 * youtrack-only refactorings.
 */
package jetbrains.youtrack.refactoring

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("pluggedRefactoringContainer")
class PluggedRefactoringContainer : RefactoringContainer {
    @Autowired lateinit override var refactoringLists: List<RefactoringList>
    override var name = "youtrack-only refactorings"
}
