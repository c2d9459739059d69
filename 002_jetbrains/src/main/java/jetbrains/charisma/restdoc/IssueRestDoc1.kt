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
internal object IssueRestDoc1 : (GapDocContainer) -> Unit {
    /**
     * Registration runs in a fixed order: Issue entity properties, then the issues root resource,
     * then ExternalIssue. Any duplicate property or second sub-resource aborts the call partway,
     * leaving earlier entries already in the container.
     */
    override fun invoke(container: GapDocContainer) {
        container.entities.apply {
            // Issue carries a since marker in addition to its doc. ExternalIssue below is
            // registered with doc only.
            add(GapEntityDocRef(Issue::class).apply {
                doc(issueDoc)
                since(issueSince)
                properties.apply {
                    // Each property is checked against everything already in this entity's list
                    // before it is added. Declaring the same property twice stops registration
                    // with an IllegalStateException instead of leaving two entries. Every block
                    // below repeats this check-then-add order, so a new property needs both lines.
                    if (any { it.property == issueProperty1 }) throw IllegalStateException("Property $issueProperty1 has already been declared.")
                    // Each property sets only the flags that apply to it: primary, default_,
                    // readOnly and sampleValue are all optional, and doc is set on every one.
                    add(GapPropertyDocRef(type, issueProperty1).apply {
                        primary(issueProperty1Primary)
                        doc(issueProperty1Doc)
                        sampleValue(issueProperty1SampleValue)
                    })
                    if (any { it.property == issueProperty2 }) throw IllegalStateException("Property $issueProperty2 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty2).apply {
                        default_(issueProperty2Default)
                        readOnly(issueProperty2ReadOnly)
                        doc(issueProperty2Doc)
                    })
                    if (any { it.property == issueProperty3 }) throw IllegalStateException("Property $issueProperty3 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty3).apply {
                        default_(issueProperty3Default)
                        readOnly(issueProperty3ReadOnly)
                        doc(issueProperty3Doc)
                    })
                    if (any { it.property == issueProperty4 }) throw IllegalStateException("Property $issueProperty4 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty4).apply {
                        default_(issueProperty4Default)
                        readOnly(issueProperty4ReadOnly)
                        doc(issueProperty4Doc)
                    })
                    if (any { it.property == issueProperty5 }) throw IllegalStateException("Property $issueProperty5 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty5).apply {
                        primary(issueProperty5Primary)
                        readOnly(issueProperty5ReadOnly)
                        doc(issueProperty5Doc)
                    })
                    if (any { it.property == issueProperty6 }) throw IllegalStateException("Property $issueProperty6 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty6).apply {
                        default_(issueProperty6Default)
                        doc(issueProperty6Doc)
                        // A property holds at most one sub-resource. A second assignment throws
                        // rather than replacing the first, so all of its operations must go into
                        // this one block.
                        if (subResource != null) throw IllegalStateException("Subresource has already been declared.")
                        // Here `parent` and `property` come from the enclosing GapPropertyDocRef
                        // receiver, so the sub-resource is tied to this property's own entity and
                        // property.
                        subResource = GapPropertySubResourceDocRef(parent, property).apply {
                            doc(issueProperty6SubResourceDoc)
                            get(issueProperty6SubResourceGet)
                            // The sub-resource update receives the container, while its get here
                            // does not.
                            update(issueProperty6SubResourceUpdate(container))
                        }
                    })
                    if (any { it.property == issueProperty7 }) throw IllegalStateException("Property $issueProperty7 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty7).apply {
                        default_(issueProperty7Default)
                        doc(issueProperty7Doc)
                    })
                    if (any { it.property == issueProperty8 }) throw IllegalStateException("Property $issueProperty8 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty8).apply {
                        default_(issueProperty8Default)
                        doc(issueProperty8Doc)
                    })
                    if (any { it.property == issueProperty9 }) throw IllegalStateException("Property $issueProperty9 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty9).apply {
                        default_(issueProperty9Default)
                        doc(issueProperty9Doc)
                    })
                    if (any { it.property == issueProperty10 }) throw IllegalStateException("Property $issueProperty10 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty10).apply {
                        readOnly(issueProperty10ReadOnly)
                        doc(issueProperty10Doc)
                    })
                    if (any { it.property == issueProperty11 }) throw IllegalStateException("Property $issueProperty11 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty11).apply {
                        default_(issueProperty11Default)
                        readOnly(issueProperty11ReadOnly)
                        doc(issueProperty11Doc)
                    })
                    if (any { it.property == issueProperty12 }) throw IllegalStateException("Property $issueProperty12 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty12).apply {
                        default_(issueProperty12Default)
                        readOnly(issueProperty12ReadOnly)
                        doc(issueProperty12Doc)
                    })
                    if (any { it.property == issueProperty13 }) throw IllegalStateException("Property $issueProperty13 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty13).apply {
                        readOnly(issueProperty13ReadOnly)
                        doc(issueProperty13Doc)
                    })
                    if (any { it.property == issueProperty14 }) throw IllegalStateException("Property $issueProperty14 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty14).apply {
                        readOnly(issueProperty14ReadOnly)
                        doc(issueProperty14Doc)
                    })
                    if (any { it.property == issueProperty15 }) throw IllegalStateException("Property $issueProperty15 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty15).apply {
                        default_(issueProperty15Default)
                        doc(issueProperty15Doc)
                    })
                    if (any { it.property == issueProperty16 }) throw IllegalStateException("Property $issueProperty16 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty16).apply {
                        readOnly(issueProperty16ReadOnly)
                        doc(issueProperty16Doc)
                    })
                    if (any { it.property == issueProperty17 }) throw IllegalStateException("Property $issueProperty17 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty17).apply {
                        doc(issueProperty17Doc)
                    })
                    if (any { it.property == issueProperty18 }) throw IllegalStateException("Property $issueProperty18 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty18).apply {
                        readOnly(issueProperty18ReadOnly)
                        doc(issueProperty18Doc)
                    })
                    if (any { it.property == issueProperty19 }) throw IllegalStateException("Property $issueProperty19 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty19).apply {
                        doc(issueProperty19Doc)
                    })
                    if (any { it.property == issueProperty20 }) throw IllegalStateException("Property $issueProperty20 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty20).apply {
                        default_(issueProperty20Default)
                        doc(issueProperty20Doc)
                    })
                    if (any { it.property == issueProperty21 }) throw IllegalStateException("Property $issueProperty21 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty21).apply {
                        readOnly(issueProperty21ReadOnly)
                        doc(issueProperty21Doc)
                    })
                    if (any { it.property == issueProperty22 }) throw IllegalStateException("Property $issueProperty22 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty22).apply {
                        default_(issueProperty22Default)
                        doc(issueProperty22Doc)
                        // Same single sub-resource rule as above. This property's sub-resource
                        // documents a collection read through getAll, as well as single get and
                        // update.
                        if (subResource != null) throw IllegalStateException("Subresource has already been declared.")
                        subResource = GapPropertySubResourceDocRef(parent, property).apply {
                            doc(issueProperty22SubResourceDoc)
                            // All three operations of this sub-resource are built from the
                            // container.
                            getAll(issueProperty22SubResourceGetAll(container))
                            get(issueProperty22SubResourceGet(container))
                            update(issueProperty22SubResourceUpdate(container))
                        }
                    })
                    if (any { it.property == issueProperty23 }) throw IllegalStateException("Property $issueProperty23 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty23).apply {
                        doc(issueProperty23Doc)
                    })
                    if (any { it.property == issueProperty24 }) throw IllegalStateException("Property $issueProperty24 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty24).apply {
                        doc(issueProperty24Doc)
                    })
                    if (any { it.property == issueProperty25 }) throw IllegalStateException("Property $issueProperty25 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty25).apply {
                        doc(issueProperty25Doc)
                    })
                    if (any { it.property == issueProperty26 }) throw IllegalStateException("Property $issueProperty26 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty26).apply {
                        readOnly(issueProperty26ReadOnly)
                        doc(issueProperty26Doc)
                    })
                    if (any { it.property == issueProperty27 }) throw IllegalStateException("Property $issueProperty27 has already been declared.")
                    add(GapPropertyDocRef(type, issueProperty27).apply {
                        readOnly(issueProperty27ReadOnly)
                        doc(issueProperty27Doc)
                    })
                }
            })
        }

        container.resources.apply {
            // The root resource pairs the Issue entity with the IssuesResource class, so its
            // operations are documented against Issue.
            add(GapRootResourceDocRef(Issue::class, IssuesResource::class).apply {
                doc(issueResourceDoc)
                // The collection read of the root resource takes no ID description, only the
                // container.
                getAll(issueResourceGetAll(container))
                // This text is shared by get, update and delete, so all three describe the ID
                // parameter in the same words. It names two accepted forms: a database ID such as
                // <code>2-24</code> or a project issue ID such as <code>TST-5</code>. The value is
                // HTML with an embedded line break.
                val issueIdDescription = "ID of the issue. You can specify either the database ID of the issue (for example,\n" +
                        "<code>2-24</code>) or issue ID in the project (for example, <code>TST-5</code>)."
                get(issueResourceGet(issueIdDescription, container))
                update(issueResourceUpdate(issueIdDescription, container))
                // Unlike get, update and delete, create is not given the ID description.
                create(issueResourceCreate(container))
                delete(issueResourceDelete(issueIdDescription))
            })
        }

        // ExternalIssue is added to the same entity list as Issue, in a separate block after the
        // resources. The duplicate-property check only compares properties within this one entity,
        // not against Issue's.
        container.entities.apply {
            add(GapEntityDocRef(ExternalIssue::class).apply {
                doc(externalIssueDoc)
                properties.apply {
                    // Same check-then-add rule as for Issue, scoped to ExternalIssue's own
                    // property list.
                    if (any { it.property == externalIssueProperty1 }) throw IllegalStateException("Property $externalIssueProperty1 has already been declared.")
                    add(GapPropertyDocRef(type, externalIssueProperty1).apply {
                        doc(externalIssueProperty1Doc)
                    })
                    if (any { it.property == externalIssueProperty2 }) throw IllegalStateException("Property $externalIssueProperty2 has already been declared.")
                    add(GapPropertyDocRef(type, externalIssueProperty2).apply {
                        doc(externalIssueProperty2Doc)
                    })
                    if (any { it.property == externalIssueProperty3 }) throw IllegalStateException("Property $externalIssueProperty3 has already been declared.")
                    add(GapPropertyDocRef(type, externalIssueProperty3).apply {
                        doc(externalIssueProperty3Doc)
                    })
                }
            })
        }
    }
}
