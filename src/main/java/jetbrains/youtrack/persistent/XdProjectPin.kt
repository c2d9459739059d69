/*
 * Records a user's pin on a project and sorts project sequences so the user's filter project and
 * pinned projects lead.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.issue.getPinnedProjects
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

fun XdProject.setPinned(pinned: Boolean, user: XdUser = xdLoggedInUser) {
  // Keyed by project and user, so repeated calls reuse one record for the pair.
  XdProjectPin.findOrNew(XdProjectPin.query(eq(XdProjectPin::project, this) and eq(XdProjectPin::user, user))) {
    project = this@setPinned
    this.user = user
    this.pinned = pinned
  }
}

// The user's filter project comes first, then pinned projects, then the rest in their original order
fun Sequence<XdProject>.withNaturalSort(user: XdUser): Sequence<XdProject> {
  val pinned = getPinnedProjects(user).toSet()
  val topProjects = ArrayList<XdProject>()
  // Null when the filter folder isn't a project; otherwise it leads even if absent from this
  // sequence.
  val filterProject = userProfileService.getGeneralUserProfile(user).filterFolder as? XdProject
  if (filterProject != null)
    topProjects.add(filterProject)
  val projects = ArrayList<XdProject>()
  for (project in this) {
    // Avoids listing the filter project twice: input A, B, C with filter B and C pinned gives B,
    // C, A.
    if (project == filterProject) continue
    if (project in pinned) topProjects.add(project)
    else projects.add(project)
  }
  return topProjects.asSequence() + projects.asSequence()
}
