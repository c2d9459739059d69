/*
 * Declares the REST documentation for issue comments in a GapDocContainer. It first describes the
 * IssueComment entity's properties, marking each with default_ and/or readOnly flags, then
 * documents the operations on comments reached through an issue's comments collection. All
 * declarations are applied in a single invoke call on the container passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueComment
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Implementing the function type lets this object be passed wherever a (GapDocContainer) -> Unit
 * is expected.
 */
internal object IssueCommentRestDocEntities : (GapDocContainer) -> Unit {
  override fun invoke(container: GapDocContainer) {
    with(container) {
      entity<IssueComment> {
        doc { "Represents a comment of an issue" }
        property(IssueComment::text) {
          default_ { true }
          doc { "Full text of the comment" }
        }
        property(IssueComment::usesMarkdown) {
          default_ { true }
          doc { "True if the comment should be displayed as Markdown and not as plain text" }
        }
        // Unlike text, the preview is flagged readOnly and carries no default_ flag.
        property(IssueComment::textPreview) {
          readOnly { true }
          doc { "Text of the comment rendered for display" }
        }
        property(IssueComment::created) {
          default_ { true }
          readOnly { true }
          doc { "Time when the comment was posted" }
        }
        property(IssueComment::updated) {
          default_ { true }
          readOnly { true }
          doc { "Time when the comment was last updated" }
        }
        property(IssueComment::author) {
          default_ { true }
          readOnly { true }
          doc { "Author of the comment" }
        }
        // The owning issue is readOnly and, unlike author, has no default_ flag.
        property(IssueComment::issue) {
          readOnly { true }
          doc { "Issue the comment belongs to" }
        }
        property(IssueComment::attachments) {
          default_ { true }
          doc { "Collection of attachments. Add attachment via a POST request to the Attachments API" }
        }
        property(IssueComment::visibility) {
          default_ { true }
          doc { "Visibility settings of the comment" }
        }
        // Unlike created, updated and author, deleted is not flagged readOnly.
        property(IssueComment::deleted) {
          default_ { true }
          doc { "True if the comment is deleted" }
        }
      }

      // Comments are documented as a sub-resource of an issue
      subResource(Issue::comments) {
        doc { "Operations with the comments of an issue" }
        // One description string is shared by the id parameter of get, update and delete.
        val commentIdDescription = "Database ID of the comment."
        get {
          param("id", commentIdDescription)
          param(fieldsParam())
        }
        // Only the list operation takes skip and top parameters.
        getAll {
          param(fieldsParam())
          param(skipParam())
          param(topParam())
        }
        create {
          param(fieldsParam())
        }
        // Update and delete document only the id parameter, with no fields parameter.
        update {
          param("id", commentIdDescription)
        }
        delete {
          param("id", commentIdDescription)
        }
      }
    }
  }
}
