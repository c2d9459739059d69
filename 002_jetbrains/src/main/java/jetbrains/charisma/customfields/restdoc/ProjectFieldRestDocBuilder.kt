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
 * Registered as a function of GapDocContainer so it can be passed wherever a documentation
 * contributor of that shape is expected; it only adds entries to the container and returns
 * nothing.
 */
internal object ProjectFieldRestDocBuilder : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        // Inside with, entities and subResources refer to the container's own collections, but the
        // container is still passed explicitly to the operation helpers further down.
        with(container) {
            entities.run {
                // The base type documents the properties shared by every project custom field;
                // each subtype below adds only its own bundle and defaultValues properties, not
                // the shared ones.
                add(GapEntityDocRef(ProjectCustomField::class).apply {
                    doc(projectCustomFieldDoc)
                    // The id is documented as both read-only and primary, so it is the key clients
                    // use to address a single field under the customFields path.
                    projectCustomFieldId.let { prop ->
                        property(prop) {
                            readOnly(projectCustomFieldIdReadOnly)
                            primary(projectCustomFieldIdPrimary)
                            doc(projectCustomFieldIdDoc)
                        }
                    }
                    // The field reference is read-only here, while the properties that follow
                    // carry documented defaults instead.
                    projectCustomFieldField.let { prop ->
                        property(prop) {
                            readOnly(projectCustomFieldFieldReadOnly)
                            doc(projectCustomFieldFieldDoc)
                        }
                    }
                    projectCustomFieldCanBeEmpty.let { prop ->
                        property(prop) {
                            default_(projectCustomFieldCanBeEmptyDefault)
                            doc(projectCustomFieldCanBeEmptyDoc)
                        }
                    }
                    projectCustomFieldEmptyFieldText.let { prop ->
                        property(prop) {
                            default_(projectCustomFieldEmptyFieldTextDefault)
                            doc(projectCustomFieldEmptyFieldTextDoc)
                        }
                    }
                    projectCustomFieldOrdinal.let { prop ->
                        property(prop) {
                            default_(projectCustomFieldOrdinalDefault)
                            doc(projectCustomFieldOrdinalDoc)
                        }
                    }
                    projectCustomFieldIsPublic.let { prop ->
                        property(prop) {
                            default_(projectCustomFieldIsPublicDefault)
                            doc(projectCustomFieldIsPublicDoc)
                        }
                    }
                    // hasRunningJob is documented as read-only and has no default.
                    projectCustomFieldHasRunningJob.let { prop ->
                        property(prop) {
                            readOnly(projectCustomFieldHasRunningJobReadOnly)
                            doc(projectCustomFieldHasRunningJobDoc)
                        }
                    }
                })

                // Group fields document default values but no bundle property, unlike the user,
                // build, state, version, owned and enum subtypes.
                add(GapEntityDocRef(GroupProjectCustomField::class).apply {
                    doc(groupProjectCustomFieldDoc)
                    groupProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(groupProjectCustomFieldDefaultValuesDefault)
                            doc(groupProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })

                // Bundle and simple project fields get only an entity-level description here, with
                // no per-property entries.
                add(GapEntityDocRef(BundleProjectCustomField::class).apply {
                    doc(bundleProjectCustomFieldDoc)
                })

                add(GapEntityDocRef(UserProjectCustomField::class).apply {
                    doc(userProjectCustomFieldDoc)
                    userProjectCustomFieldBundle.let { prop ->
                        property(prop) {
                            default_(userProjectCustomFieldBundleDefault)
                            doc(userProjectCustomFieldBundleDoc)
                        }
                    }
                    userProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(userProjectCustomFieldDefaultValuesDefault)
                            doc(userProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })

                add(GapEntityDocRef(BuildProjectCustomField::class).apply {
                    doc(buildProjectCustomFieldDoc)
                    buildProjectCustomFieldBundle.let { prop ->
                        property(prop) {
                            default_(buildProjectCustomFieldBundleDefault)
                            doc(buildProjectCustomFieldBundleDoc)
                        }
                    }
                    buildProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(buildProjectCustomFieldDefaultValuesDefault)
                            doc(buildProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })

                add(GapEntityDocRef(StateProjectCustomField::class).apply {
                    doc(stateProjectCustomFieldDoc)
                    stateProjectCustomFieldBundle.let { prop ->
                        property(prop) {
                            default_(stateProjectCustomFieldBundleDefault)
                            doc(stateProjectCustomFieldBundleDoc)
                        }
                    }
                    stateProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(stateProjectCustomFieldDefaultValuesDefault)
                            doc(stateProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })
                add(GapEntityDocRef(VersionProjectCustomField::class).apply {
                    doc(versionProjectCustomFieldDoc)
                    versionProjectCustomFieldBundle.let { prop ->
                        property(prop) {
                            default_(versionProjectCustomFieldBundleDefault)
                            doc(versionProjectCustomFieldBundleDoc)
                        }
                    }
                    versionProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(versionProjectCustomFieldDefaultValuesDefault)
                            doc(versionProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })
                add(GapEntityDocRef(OwnedProjectCustomField::class).apply {
                    doc(ownedProjectCustomFieldDoc)
                    ownedProjectCustomFieldBundle.let { prop ->
                        property(prop) {
                            default_(ownedProjectCustomFieldBundleDefault)
                            doc(ownedProjectCustomFieldBundleDoc)
                        }
                    }
                    ownedProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(ownedProjectCustomFieldDefaultValuesDefault)
                            doc(ownedProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })

                add(GapEntityDocRef(EnumProjectCustomField::class).apply {
                    doc(enumProjectCustomFieldDoc)
                    enumProjectCustomFieldBundle.let { prop ->
                        property(prop) {
                            default_(enumProjectCustomFieldBundleDefault)
                            doc(enumProjectCustomFieldBundleDoc)
                        }
                    }
                    enumProjectCustomFieldDefaultValues.let { prop ->
                        property(prop) {
                            default_(enumProjectCustomFieldDefaultValuesDefault)
                            doc(enumProjectCustomFieldDefaultValuesDoc)
                        }
                    }
                })

                add(GapEntityDocRef(SimpleProjectCustomField::class).apply {
                    doc(simpleProjectCustomFieldDoc)
                })
            }

            subResources.run {
                // Exposes ProjectCustomField entities as a sub-resource of Project under the path
                // segment customFields, so each operation below is documented relative to a
                // project.
                add(GapPathSubResourceDocRef(Project::class, "customFields", ProjectCustomField::class).apply {
                    doc(customFieldsDoc)
                    getAll(getAllCustomFieldsDoc(container))
                    // getAll and create take no ID description; update, get and delete below share
                    // one description string, so their ID parameter wording always matches.
                    create(createCustomFieldDoc(container))
                    "Database ID of the project custom field.".let { cfIdDescription ->
                        update(updateCustomFieldDoc(cfIdDescription, container))
                        get(getCustomFieldDoc(cfIdDescription, container))
                        // Unlike update and get, delete receives only the ID description and not
                        // the container.
                        delete(deleteCustomFieldDoc(cfIdDescription))
                    }
                })
            }
        }
    }
}
