/*
 * Fills a method doc entry with the fixed listing description, then a sample that reads its
 * response through the same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueTagIssuesMethodDoc(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
  override fun invoke(p1: GapMethodDocRef) {
    p1.doc(IssueTagIssuesGetAllDescription)
    p1.sample(IssueTagIssuesSample(this.container))
  }
}
