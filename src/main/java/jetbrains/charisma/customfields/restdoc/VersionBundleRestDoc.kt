/*
 * Registers REST API documentation for version bundles and their versions into a GapDocContainer.
 * The invoke method first describes the two entity types and their properties. It then describes
 * the resource at admin/customFieldSettings/bundles/version with its get-all, get, create, update
 * and delete operations. Each operation carries its description, permission notes, path segment
 * wording and sample requests, with sample bodies read from JSON files through the container.
 * Nothing is registered until a caller invokes the object with a container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundle
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Implementing the function type lets a caller apply this object directly to a container, as in
 * VersionBundleRestDoc(container).
 */
object VersionBundleRestDoc : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entity<VersionBundleElement> {
            doc { "Represents a version in YouTrack." }
            // All three element properties here are flagged with default_ { true }, while the
            // bundle's values property below is not.
            property(VersionBundleElement::archived) {
                default_ { true }
                doc {
                    "Indicates whether the version is archived."
                }
            }
            property(VersionBundleElement::releaseDate) {
                default_ { true }
                doc {
                    "The release date that is associated with the version."
                }
            }
            property(VersionBundleElement::released) {
                default_ { true }
                doc {
                    "Indicates whether the version is marked as released."
                }
            }
        }
        container.entity<VersionBundle> {
            doc { "Represents a set of versions in YouTrack." }
            property(VersionBundle::values) {
                doc { "Collection of versions contained in the bundle." }
            }
        }
        // Both type arguments name VersionBundle, and the path is given without the api prefix
        // that the sample URIs show.
        container.resource<VersionBundle, VersionBundle>("admin/customFieldSettings/bundles/version") {
            doc { "This resource provides operations with version bundles." }
            // This one string is shared by get, update and delete, so the id path segment reads
            // the same in each operation.
            val bundleIdDescription = "Database ID of the bundle."
            getAll {
                doc { "Get the list of all available version bundles in the system." }
                sample {
                    // The dollar sign is escaped so Kotlin keeps a literal $type in the fields
                    // query instead of treating it as string interpolation.
                    uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/version?fields=id,name,fieldType(presentation,id),values(id,name,\$type)" }
                    // Sample bodies come from JSON files read through the container; each
                    // operation names its own request and response files.
                    responseBody { container.readFile("get_all-version-bundles-response.json") }
                }
            }
            get {
                permissions {
                    "Requires read or update access to one of the fields that use the bundle. " +
                            "If the bundle is not used in any field, Update Project permission is required in at least one project."
                }
                // Only operations that target a single bundle declare the id segment; getAll and
                // create have none.
                pathSegment("id") { bundleIdDescription }
                doc { "Get attributes of a version bundle with a specific ID." }
                sample {
                    uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/version/71-1?fields=id,name,fieldType(presentation,id),values(id,name,\$type)" }
                    responseBody { container.readFile("get-version-bundles-id-response.json") }
                }
            }
            create {
                permissions { "Requires Update Project OR Low-level Admin Write permission." }
                doc { "Create a new version bundle in the system." }
                sample {
                    uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/version?fields=id,name,fieldType(presentation,id),values(id,name,\$type)" }
                    requestBody { container.readFile("post-version-bundles-request.json") }
                    responseBody { container.readFile("post-version-bundles-response.json") }
                }
            }
            update {
                permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
                pathSegment("id") { bundleIdDescription }
                doc { "Update a version bundle with the specific ID." }
                sample {
                    uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/version/71-11?fields=id,name,fieldType(presentation,id),values(id,name,\$type)" }
                    requestBody { container.readFile("post-version-bundles-id-request.json") }
                    responseBody { container.readFile("post-version-bundles-id-response.json") }
                }
            }
            delete {
                permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
                pathSegment("id") { bundleIdDescription }
                doc { "Delete a version bundle with the specific ID." }
                // The delete sample gives only a URI, with no fields query, request body or
                // response body.
                sample {
                    uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/version/71-12" }
                }
            }
        }
    }
}
