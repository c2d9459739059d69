/*
 * Builds the REST documentation for project custom fields by filling a GapDocContainer in place.
 * Its single entry point first registers ten entity doc refs on the container's entities
 * collection. The first is the base ProjectCustomField; each of the others covers one specialized
 * field kind, with a summary and, for most, per-property settings. It then registers one
 * sub-resource doc ref for the customFields path under Project, which wires get-all, create,
 * update, get and delete method docs. Nothing is returned; the only result is what gets added to
 * the container passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildProjectCustomField
import jetbrains.charisma.customfields.complex.common.BundleProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.EnumProjectCustomField
import jetbrains.charisma.customfields.complex.group.GroupProjectCustomField
import jetbrains.charisma.customfields.complex.ownedField.OwnedProjectCustomField
import jetbrains.charisma.customfields.complex.state.StateProjectCustomField
import jetbrains.charisma.customfields.complex.user.UserProjectCustomField
import jetbrains.charisma.customfields.complex.version.VersionProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomField
import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPathSubResourceDocRef

/**
 * As a function object of type (GapDocContainer) -> Unit, the builder can be passed wherever such
 * a callback is expected and called as ProjectFieldRestDocBuilder(container); it keeps no state of
 * its own.
 */
internal object ProjectFieldRestDocBuilder : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        // with makes the container the receiver, so entities and subResources below resolve to its
        // members, and each nested run makes every add target that collection.
        with(container) {
            entities.run {
                // Each entity ref is fully configured inside apply before add receives it, so the
                // collection only ever gets finished entries.
                add(GapEntityDocRef(ProjectCustomField::class).apply {
                    doc(ProjectFieldRestDocSummary)
                    // The let only names the property reference as prop for the property block;
                    // the block passes id through readOnly and primary and gives an inline doc
                    // lambda, whose text is repeated word for word for the sub-resource methods at
                    // the end.
                    ProjectCustomField::id.let { prop ->
                        property(prop) {
                            readOnly(ProjectCustomFieldFlagOne)
                            primary(ProjectCustomFieldFlagTwo)
                            doc { "Database ID of the project custom field." }
                        }
                    }
                    // field goes through readOnly, like id and hasRunningJob; the four settings in
                    // between (canBeEmpty, emptyFieldText, ordinal, isPublic) go through default_
                    // instead.
                    ProjectCustomField::field.let { prop ->
                        property(prop) {
                            readOnly(FieldCondition1)
                            doc(FieldDoc)
                        }
                    }
                    ProjectCustomField::canBeEmpty.let { prop ->
                        property(prop) {
                            default_(ProjectCanBeEmptyCondition)
                            doc(ProjectCanBeEmptyDoc)
                        }
                    }
                    ProjectCustomField::emptyFieldText.let { prop ->
                        property(prop) {
                            default_(ProjectEmptyFieldTextCondition)
                            doc(ProjectEmptyFieldTextDoc)
                        }
                    }
                    ProjectCustomField::ordinal.let { prop ->
                        property(prop) {
                            default_(OrdinalCondition)
                            doc(ProjectOrdinalDoc)
                        }
                    }
                    ProjectCustomField::isPublic.let { prop ->
                        property(prop) {
                            default_(ProjectIsPublicCondition)
                            doc(ProjectIsPublicDoc)
                        }
                    }
                    ProjectCustomField::hasRunningJob.let { prop ->
                        property(prop) {
                            readOnly(HasRunningJobCondition)
                            doc(HasRunningJobDoc)
                        }
                    }
                })

                // For group fields the documented property comes from a value declared outside
                // this class rather than from a member reference, unlike the base entry above.
                add(GapEntityDocRef(GroupProjectCustomField::class).apply {
                    doc(GroupDescription)
                    GroupDefaultValuesReference.let { prop ->
                        property(prop) {
                            default_(GroupDefaultValuesVisible)
                            doc(GroupDefaultValuesDoc)
                        }
                    }
                })

                // This bundle-based entry gets only a summary and no property settings, as does
                // the simple-field entry at the end.
                add(GapEntityDocRef(BundleProjectCustomField::class).apply {
                    doc(EnumProjectDescription)
                })

                // User fields document two properties, a bundle and default values, and each has
                // its own default_ condition and doc value.
                add(GapEntityDocRef(UserProjectCustomField::class).apply {
                    doc(UserProjectDescription)
                    UserBundleReference.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocNestedAlwaysTrue)
                            doc(UserBundleDoc)
                        }
                    }
                    UserDefaultValuesReference.let { prop ->
                        property(prop) {
                            default_(UserDefaultValuesVisible)
                            doc(ProjectFieldRestDocNestedDefaultValuesDoc)
                        }
                    }
                })

                // Build, state and version entries share one pattern: a bundle property and a
                // default-values property, both taken from outside references, each with its own
                // default_ condition and doc value.
                add(GapEntityDocRef(BuildProjectCustomField::class).apply {
                    doc(ProjectFieldRestDocBuildDoc)
                    ProjectFieldRestDocBuildBundle.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocBuildAlwaysTrue)
                            doc(ProjectFieldRestDocBuildStatesDoc)
                        }
                    }
                    ProjectFieldRestDocBuildDefaultValues.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocBuildNestedAlwaysTrue)
                            doc(ProjectFieldRestDocBuildNestedDefaultValuesDoc)
                        }
                    }
                })

                add(GapEntityDocRef(StateProjectCustomField::class).apply {
                    doc(ProjectFieldRestDocStateDoc)
                    ProjectFieldRestDocStateBundle.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocStateAlwaysTrue)
                            doc(ProjectFieldRestDocStateStatesDoc)
                        }
                    }
                    ProjectFieldRestDocStateDefaultValues.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocStateNestedAlwaysTrue)
                            doc(ProjectFieldRestDocStateNestedDefaultValuesDoc)
                        }
                    }
                })
                // Unlike the build and state entries, whose bundle property uses a states doc, the
                // version entry documents its bundle with a versions doc.
                add(GapEntityDocRef(VersionProjectCustomField::class).apply {
                    doc(ProjectFieldRestDocVersionDoc)
                    ProjectFieldRestDocVersionBundle.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocVersionAlwaysTrue)
                            doc(ProjectFieldRestDocVersionVersionsDoc)
                        }
                    }
                    ProjectFieldRestDocVersionDefaultValues.let { prop ->
                        property(prop) {
                            default_(ProjectFieldRestDocVersionNestedAlwaysTrue)
                            doc(ProjectFieldRestDocVersionNestedDefaultValuesDoc)
                        }
                    }
                })
                // Owned fields mix the two styles: the first property comes from an outside
                // reference, while defaultValues is a direct member reference of
                // OwnedProjectCustomField.
                add(GapEntityDocRef(OwnedProjectCustomField::class).apply {
                    doc(ProjectFieldRestDocOwnedDoc)
                    ProjectFieldRestDocOwnedBundle.let { prop ->
                        property(prop) {
                            default_(OwnedSetAlwaysTrue)
                            doc(OwnedSetDoc)
                        }
                    }
                    OwnedProjectCustomField::defaultValues.let { prop ->
                        property(prop) {
                            default_(OwnedDefaultValuesAlwaysTrue)
                            doc(ProjectOwnedDefaultValuesDoc)
                        }
                    }
                })

                // Enum fields use member references for both bundle and defaultValues, so renaming
                // either member of EnumProjectCustomField breaks compilation here.
                add(GapEntityDocRef(EnumProjectCustomField::class).apply {
                    doc(EnumSettingsDoc)
                    EnumProjectCustomField::bundle.let { prop ->
                        property(prop) {
                            default_(EnumValuesAlwaysTrue)
                            doc(EnumValuesDoc)
                        }
                    }
                    EnumProjectCustomField::defaultValues.let { prop ->
                        property(prop) {
                            default_(EnumDefaultValuesAlwaysTrue)
                            doc(ProjectEnumDefaultValuesDoc)
                        }
                    }
                })

                add(GapEntityDocRef(SimpleProjectCustomField::class).apply {
                    doc(ProjectFieldTypesDoc)
                })
            }

            // Sub-resources are registered after all entity refs, in a separate collection of the
            // same container.
            subResources.run {
                // The ref takes Project as parent, "customFields" as path segment and
                // ProjectCustomField as element type, which matches the first entity documented
                // above.
                add(GapPathSubResourceDocRef(Project::class, "customFields", ProjectCustomField::class).apply {
                    doc(ResourceDoc)
                    // Get-all and create method docs receive the whole container, as do update and
                    // get below; delete alone is built from just the ID description.
                    getAll(GetAllMethod(container))
                    create(CreateMethod(container))
                    "Database ID of the project custom field.".let { cfIdDescription ->
                        update(UpdateMethod(cfIdDescription, container))
                        get(GetMethodDoc(cfIdDescription, container))
                        // The let binds one ID description string for update, get and delete; its
                        // text equals the id property doc above, so editing one without the other
                        // makes the two descriptions differ.
                        delete(ProjectFieldDeleteMethodDoc(cfIdDescription))
                    }
                })
            }
        }
    }
}
