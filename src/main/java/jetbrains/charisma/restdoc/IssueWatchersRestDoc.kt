/*
 * Describes the REST API documentation for issue watchers by passing a DSL block to the
 * GapDocContainer constructor. The block declares two entities: IssueWatchers, the per-issue
 * container, and IssueWatcher, a single subscription. Each property is bound through a Kotlin
 * property reference, so a renamed or removed persistent property breaks compilation here. The
 * issueWatchers property also documents a sub-resource with a read sample and a create operation.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueWatcher
import jetbrains.charisma.persistent.issue.IssueWatchers
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Nothing in this file references the class, so the annotation silences the unused-declaration
 * warning.
 */
@Suppress("unused")
class IssueWatchersRestDoc : GapDocContainer({
    entity<IssueWatchers> {
        doc {"Represents users that are subscribed to notifications about the issue."}

        // The value depends on the requesting user, unlike the per-watcher isStarred flag below.
        property(IssueWatchers::hasStar) {
            primary { true }
            doc {"""<code>true</code>, if the current user added the "Star" tag to this issue. Otherwise, <code>false</code>."""}
        }

        property(IssueWatchers::issueWatchers) {
            default_ { true }
            doc {"The list of users who subscribed for notifications about specific issue."}
            subResource {
                getAll {
                    doc {"Get the list of all users who receive notifications about the issue changes."}
                    sample {
                        // The fields query asks for hasStar plus nested watcher fields, so the
                        // sample response includes both.
                        uri  {"https://example.myjetbrains.com/youtrack/api/issues/SP-36/watchers?fields=hasStar,issueWatchers(id,isStarred,user(name,login,id))"}
                        responseBody {readFile("get-all-issue-watchers-response.json")}
                    }
                }

                create {
                    permissions {"Requires Update Watchers permission."}
                    doc {"Subscribe a user to the notifications about this issue."}
                    sample {
                        uri  {""}
                        requestBody {""}
                        responseBody {""}
                    }
                }
            }
        }

        // This property is marked read-only while still being returned by default, unlike
        // issueWatchers, which also exposes a create operation.
        property(IssueWatchers::duplicateWatchers) {
            default_ { true }
            readOnly { true }
            doc {"The list of users who subscribed to receive notifications about duplicates of this issue."}
        }
    }

    entity<IssueWatcher> {
        doc {"Represents a user who subscribed for notifications about an issue."}

        // User, issue and isStarred are all marked primary for each watcher entry.
        property(IssueWatcher::user) {
            primary { true }
            doc {"The user who is subscribed to the issue notifications."}
        }

        property(IssueWatcher::issue) {
            primary { true }
            doc {"The original issue that the user subscribed to."}
        }

        property(IssueWatcher::isStarred) {
            primary { true }
            doc {"""<code>true</code>, if the user added the "Star" tag to this issue. Otherwise, <code>false</code>."""}
        }
    }
})
