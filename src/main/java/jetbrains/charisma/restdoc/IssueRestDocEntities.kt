/*
 * Fills a GapDocContainer with REST documentation for the issue model. invoke appends an entity
 * reference for Issue with its property references, then a root resource reference that binds
 * Issue to IssuesResource and lists its operations, then an entity reference for ExternalIssue.
 * Before each property is added, that entity's properties list is scanned for an entry with the
 * same property, so a repeated declaration fails with IllegalStateException instead of giving two
 * entries. The container is the only shared state: its entities and resources lists are changed in
 * place, and every operation documentation constructor except the delete one receives the same
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertySubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

// Registers the REST documentation of the Issue and ExternalIssue entities and of the issues root resource.
internal object IssueRestDocEntities : (GapDocContainer) -> Unit {
    /**
     * Runs three registration steps in a fixed order: the Issue entity, then the issues resource,
     * then the ExternalIssue entity. It returns nothing, since all output is the side effect on
     * container. An IllegalStateException from any guard stops the remaining steps, but anything
     * already appended to the container stays there.
     */
    override fun invoke(container: GapDocContainer) {
        // Inside this apply, add refers to container.entities. The nested apply builds the entity
        // reference completely before add receives it, so a throw from a property guard leaves the
        // Issue entity out of the container altogether.
        container.entities.apply {
            add(GapEntityDocRef(Issue::class).apply {
                doc(IssueDoc)
                since(AncientReleasedBuild)
                // Within this block, any and add act on the entity's properties list. type is not
                // a list member; it comes from the enclosing entity reference, so every property
                // reference below is tied to the Issue entity type.
                properties.apply {
                    // This guard pattern is repeated for each property. any compares the property
                    // of every entry added so far with the one about to be added. On a match, the
                    // string template puts that property into the message, and the add on the next
                    // line is never reached.
                    if (any { it.property == IssueIdReadableProperty }) throw IllegalStateException("Property $IssueIdReadableProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueIdReadableProperty).apply {
                        // The ID property is marked with primary. The number-in-project property
                        // below is the only other one here that gets primary, and it is also
                        // readOnly.
                        primary(IssueIdTrue)
                        doc(IssueIdDoc)
                        sampleValue(IssueIdSample)
                    })
                    if (any { it.property == IssueCreatedProperty }) throw IllegalStateException("Property $IssueCreatedProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueCreatedProperty).apply {
                        // created, updated and resolved each get both default_ and readOnly, and
                        // each passes its own argument constant rather than a shared one.
                        default_(CreatedAlwaysTrueFirst)
                        readOnly(CreatedAlwaysTrueSecond)
                        doc(CreatedDocDescription)
                    })
                    if (any { it.property == IssueUpdatedProperty }) throw IllegalStateException("Property $IssueUpdatedProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueUpdatedProperty).apply {
                        default_(UpdatedAlwaysTrueFirst)
                        readOnly(UpdatedAlwaysTrueSecond)
                        doc(UpdatedDocDescription)
                    })
                    if (any { it.property == IssueResolvedProperty }) throw IllegalStateException("Property $IssueResolvedProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueResolvedProperty).apply {
                        default_(ResolvedTimestampTrue1)
                        readOnly(ResolvedTimestampTrue2)
                        doc(ResolvedTimestampDoc)
                    })
                    if (any { it.property == IssueNumberInProjectRef }) throw IllegalStateException("Property $IssueNumberInProjectRef has already been declared.")
                    add(GapPropertyDocRef(type, IssueNumberInProjectRef).apply {
                        primary(IssueNumberTrue1)
                        readOnly(IssueNumberTrue2)
                        doc(IssueNumberDoc)
                    })
                    if (any { it.property == IssueProjectRef }) throw IllegalStateException("Property $IssueProjectRef has already been declared.")
                    add(GapPropertyDocRef(type, IssueProjectRef).apply {
                        default_(IssueProjectTrue)
                        doc(IssueProjectDoc)
                        // subResource belongs to the property reference being configured, so this
                        // check guards that reference's own subresource slot. parent and property
                        // also resolve against it, which makes the subresource describe the same
                        // Issue property.
                        if (subResource != null) throw IllegalStateException("Subresource has already been declared.")
                        // The project subresource documents a single get and an update, with no
                        // getAll, unlike the custom fields subresource further down.
                        subResource = GapPropertySubResourceDocRef(parent, property).apply {
                            doc(IssueProjectResourceDoc)
                            get(IssueProjectGetMethod(container))
                            update(IssueProjectUpdateMethod(container))
                        }
                    })
                    if (any { it.property == IssueSummaryRef }) throw IllegalStateException("Property $IssueSummaryRef has already been declared.")
                    add(GapPropertyDocRef(type, IssueSummaryRef).apply {
                        default_(IssueSummaryTrue)
                        doc(IssueSummaryDoc)
                    })
                    if (any { it.property == IssueDescriptionProperty }) throw IllegalStateException("Property $IssueDescriptionProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueDescriptionProperty).apply {
                        default_(IssueDescriptionCheck)
                        doc(IssueDescriptionDoc)
                    })
                    if (any { it.property == IssueUsesMarkdownProperty }) throw IllegalStateException("Property $IssueUsesMarkdownProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueUsesMarkdownProperty).apply {
                        default_(IssueUsesMarkdownCheck)
                        doc(IssueUsesMarkdownDoc)
                    })
                    if (any { it.property == IssueWikifiedDescriptionProperty }) throw IllegalStateException("Property $IssueWikifiedDescriptionProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueWikifiedDescriptionProperty).apply {
                        readOnly(IssueWikifiedDescriptionCheck)
                        doc(IssueWikifiedDescriptionDoc)
                    })
                    if (any { it.property == IssueReporterProperty }) throw IllegalStateException("Property $IssueReporterProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueReporterProperty).apply {
                        default_(IssueReporterCheck)
                        readOnly(IssueReporterOtherCheck)
                        doc(IssueReporterDoc)
                    })
                    if (any { it.property == IssueUpdaterProperty }) throw IllegalStateException("Property $IssueUpdaterProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueUpdaterProperty).apply {
                        default_(IssueUpdaterCheck)
                        readOnly(IssueUpdaterOtherCheck)
                        doc(IssueUpdaterDoc)
                    })
                    if (any { it.property == IssueDraftOwnerProperty }) throw IllegalStateException("Property $IssueDraftOwnerProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueDraftOwnerProperty).apply {
                        readOnly(IssueDraftOwnerCheck)
                        doc(IssueDraftOwnerDoc)
                    })
                    if (any { it.property == IssueIsDraftProperty }) throw IllegalStateException("Property $IssueIsDraftProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueIsDraftProperty).apply {
                        readOnly(IssueIsDraftCheck)
                        doc(IssueIsDraftDoc)
                    })
                    if (any { it.property == IssueVisibilityProperty }) throw IllegalStateException("Property $IssueVisibilityProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueVisibilityProperty).apply {
                        default_(IssueVisibilityCheck)
                        doc(IssueVisibilityDoc)
                    })
                    // Votes is readOnly, while the voters reference further down carries only a
                    // doc call, with no default_ or readOnly.
                    if (any { it.property == IssueVotes }) throw IllegalStateException("Property $IssueVotes has already been declared.")
                    add(GapPropertyDocRef(type, IssueVotes).apply {
                        readOnly(IssueVotesTrue)
                        doc(IssueVotesDoc)
                    })
                    // The comments and tags properties carry only documentation, with no default_
                    // or readOnly call.
                    if (any { it.property == issueComments }) throw IllegalStateException("Property $issueComments has already been declared.")
                    add(GapPropertyDocRef(type, issueComments).apply {
                        doc(IssueCommentsDoc)
                    })
                    if (any { it.property == IssueCommentsCount }) throw IllegalStateException("Property $IssueCommentsCount has already been declared.")
                    add(GapPropertyDocRef(type, IssueCommentsCount).apply {
                        readOnly(IssueCommentsCountTrue)
                        doc(IssueCommentsCountDoc)
                    })
                    if (any { it.property == IssueTags }) throw IllegalStateException("Property $IssueTags has already been declared.")
                    add(GapPropertyDocRef(type, IssueTags).apply {
                        doc(IssueTagsDoc)
                    })
                    if (any { it.property == IssueLinks }) throw IllegalStateException("Property $IssueLinks has already been declared.")
                    add(GapPropertyDocRef(type, IssueLinks).apply {
                        default_(IssueLinksTrue)
                        doc(IssueLinksDoc)
                    })
                    if (any { it.property == IssueExternalIssue }) throw IllegalStateException("Property $IssueExternalIssue has already been declared.")
                    add(GapPropertyDocRef(type, IssueExternalIssue).apply {
                        readOnly(IssueExternalIssueTrue)
                        doc(IssueExternalIssueDoc)
                    })
                    if (any { it.property == IssueCustomFields }) throw IllegalStateException("Property $IssueCustomFields has already been declared.")
                    add(GapPropertyDocRef(type, IssueCustomFields).apply {
                        default_(IssueCustomFieldsTrue)
                        doc(IssueCustomFieldsDoc)
                        // This is the same single-subresource guard as for the project property.
                        // This subresource documents getAll in addition to get and update, and
                        // each of the three is built from the container.
                        if (subResource != null) throw IllegalStateException("Subresource has already been declared.")
                        subResource = GapPropertySubResourceDocRef(parent, property).apply {
                            doc(IssueCustomFieldsResourceDoc)
                            getAll(IssueCustomFieldsGetAll(container))
                            get(IssueCustomFieldGetDoc(container))
                            update(IssueCustomFieldUpdateDoc(container))
                        }
                    })
                    if (any { it.property == IssueVotersReference }) throw IllegalStateException("Property $IssueVotersReference has already been declared.")
                    add(GapPropertyDocRef(type, IssueVotersReference).apply {
                        doc(VotersDocDescription)
                    })
                    if (any { it.property == IssueWatchersProperty }) throw IllegalStateException("Property $IssueWatchersProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueWatchersProperty).apply {
                        doc(WatchersDocDescription)
                    })
                    if (any { it.property == IssueAttachmentsProperty }) throw IllegalStateException("Property $IssueAttachmentsProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueAttachmentsProperty).apply {
                        doc(AttachmentsDocDescription)
                    })
                    if (any { it.property == IssueSubtasksProperty }) throw IllegalStateException("Property $IssueSubtasksProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueSubtasksProperty).apply {
                        // Subtasks and parent are readOnly only, with no default_ call.
                        readOnly(SubtasksAlwaysTrue)
                        doc(SubtasksDocDescription)
                    })
                    if (any { it.property == IssueParentProperty }) throw IllegalStateException("Property $IssueParentProperty has already been declared.")
                    add(GapPropertyDocRef(type, IssueParentProperty).apply {
                        readOnly(ParentAlwaysTrue)
                        doc(ParentDocDescription)
                    })
                }
            })
        }

        // Inside this apply, add refers to container.resources. The root resource reference pairs
        // the Issue entity class with IssuesResource.
        container.resources.apply {
            add(GapRootResourceDocRef(Issue::class, IssuesResource::class).apply {
                doc(IssueResourceDocDescription)
                getAll(GetAllIssues(container))
                // The description is HTML text with code tags and an embedded line break. This one
                // value is shared by the get, update and delete operations, while getAll and
                // create are built from the container alone.
                val issueIdDescription = "ID of the issue. You can specify either the database ID of the issue (for example,\n" +
                        "<code>2-24</code>) or issue ID in the project (for example, <code>TST-5</code>)."
                get(GetIssue(issueIdDescription, container))
                update(UpdateIssue(issueIdDescription, container))
                create(CreateDraftDoc(container))
                // Delete is the only operation documentation here built without the container; it
                // receives just the shared ID description.
                delete(DeleteIssueDoc(issueIdDescription))
            })
        }

        // A second apply on container.entities registers ExternalIssue after the resource. Unlike
        // the Issue entity, it gets no since call.
        container.entities.apply {
            add(GapEntityDocRef(ExternalIssue::class).apply {
                doc(ExternalIssueDoc)
                properties.apply {
                    // All three ExternalIssue properties carry only documentation. They use the
                    // same duplicate guard as the Issue properties, applied to this entity's own
                    // properties list.
                    if (any { it.property == ExternalIssueNameProperty }) throw IllegalStateException("Property $ExternalIssueNameProperty has already been declared.")
                    add(GapPropertyDocRef(type, ExternalIssueNameProperty).apply {
                        doc(ExternalServiceNameDoc)
                    })
                    if (any { it.property == ExternalIssueUrlProperty }) throw IllegalStateException("Property $ExternalIssueUrlProperty has already been declared.")
                    add(GapPropertyDocRef(type, ExternalIssueUrlProperty).apply {
                        doc(ExternalServiceUrlDoc)
                    })
                    if (any { it.property == ExternalIssueKeyProperty }) throw IllegalStateException("Property $ExternalIssueKeyProperty has already been declared.")
                    add(GapPropertyDocRef(type, ExternalIssueKeyProperty).apply {
                        doc(ExternalIssueKeyDoc)
                    })
                }
            })
        }
    }
}
