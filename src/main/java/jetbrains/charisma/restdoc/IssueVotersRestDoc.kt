/*
 * Declares REST documentation metadata for issue voting by passing a builder lambda to the
 * GapDocContainer constructor. The lambda registers two entities, IssueVoters and DuplicateVote,
 * and gives each property a description plus flags such as default, readOnly and primary, set
 * through nested blocks.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.DuplicateVote
import jetbrains.charisma.persistent.issue.IssueVoters
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class IssueVotersRestDoc : GapDocContainer({
    entity(entityClass = IssueVoters::class) {
        doc { "Represents users that have voted for the issue or its duplicates." }

        // hasVote is the only IssueVoters property here left without readOnly, unlike original and
        // duplicate.
        property(property = IssueVoters::hasVote) {
            default { true }
            doc { "Indicates whether the user has voted for the issue or one of its duplicates." }
        }

        property(property = IssueVoters::original) {
            default { true }
            readOnly { true }
            doc { "Users that voted for this particular issue." }
        }

        property(property = IssueVoters::duplicate) {
            default { true }
            readOnly { true }
            doc { "Users who voted for duplicate issues." }
        }
    }

    entity(entityClass = DuplicateVote::class) {
        doc { "Represents a vote for duplicates of the issue." }

        // Both DuplicateVote properties carry primary, so issue and user are flagged together, and
        // neither sets default.
        property(property = DuplicateVote::issue) {
            readOnly { true }
            primary { true }
            doc { "The duplicate issue that a user voted for." }
        }

        property(property = DuplicateVote::user) {
            primary { true }
            readOnly { true }
            doc { "The user who voted for the duplicate issue." }
        }
    }
})
