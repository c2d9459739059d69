/*
 * A Spring service registered as "issuesList" that builds a user's issue-list profile by wrapping
 * what userProfileService returns for that user's entity.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userProfileService
import org.springframework.stereotype.Service

@Service
class IssuesListUserProfilePlugin : UserProfilePlugin<IssuesListUserProfile> {

    override val name: String = "issuesList"

    override fun get(resource: User): IssuesListUserProfile {
        return IssuesListUserProfile(userProfileService.getIssuesListUserProfile(resource.xdEntity))
    }
}
