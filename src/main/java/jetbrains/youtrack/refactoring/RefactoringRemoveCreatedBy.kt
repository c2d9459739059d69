/*
 * Sets the createdBy link to null on every project that has one, working through matching projects
 * in batches, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.query

@Suppress("unused")
open class RefactoringRemoveCreatedBy : XdRefactoring() {
  override fun apply() {
    val link = "createdBy"

    XdProject.query(LinkNotNull(link)).processInBatchesReducingSequence {
      DirectedAssociationSemantics.setToOne(it.entity, link, null)
    }
    markApplied()
  }
}
