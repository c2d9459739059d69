/*
 * Builds REST API documentation for the current-user resource. The container's builder block adds
 * a description of the Me entity, then a root resource entry that pairs Me with MeUserResource.
 * That entry carries a title, a description and a documented GET with a sample request and
 * response.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.MeUserResource
import jetbrains.charisma.persistent.security.Me
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

class MeRestDoc : GapDocContainer({
    entities += GapEntityDocRef(Me::class).apply {
        doc {
            "Represents the currently logged in user in YouTrack."
        }
    }


    /**
     * Pairs the Me entity with MeUserResource as one root resource, so the title, doc and get
     * blocks below all attach to that pairing.
     */
    resources += GapRootResourceDocRef(Me::class, MeUserResource::class).apply {
        title {
            "My User Profile"
        }
        doc {
            "This resource lets you read the settings of your account and your own profile in YouTrack."
        }
        get {
            doc { "Read the profile settings of the currently logged-in user in YouTrack." }
            sample {
                // The fields parameter nests projections in parentheses, such as the general,
                // notifications and timetracking subsections of profiles.
                uri {
                    "https://example.myjetbrains.com/youtrack/api/users/me?fields=id,login,name,email,savedQueries(name,id),tags(name,id),profiles(general(dateFieldFormat(presentation,pattern,datePattern),timezone(presentation,offset)),notifications(notifyOnOwnChanges,jabberNotificationsEnabled,emailNotificationsEnabled,mentionNotificationsEnabled,autoWatchOnUpdate,autoWatchOnVote,autoWatchOnComment,usePlainTextEmails,mailboxIntegrationNotificationsEnabled),timetracking(periodFormat(id)))"
                }
                // The sample response is read from a separate JSON file by name, not written
                // inline.
                responseBody { readFile("get-users-me-response.json") }
            }
        }
    }
})
