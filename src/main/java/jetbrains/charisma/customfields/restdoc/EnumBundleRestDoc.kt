/*
 * Builds REST documentation for enumeration bundles by passing a builder lambda to GapRestDoc. The
 * lambda first documents the EnumBundleElement and EnumBundle entities. It then declares one
 * resource at the enum bundles admin path with getAll, create, get, update and delete operations.
 * Each operation pairs permission text and a description with a sample, and most samples load
 * their JSON bodies through readFile by file name.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundle
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapRestDoc

class EnumBundleRestDoc : GapRestDoc({
    entity<EnumBundleElement> {
        doc { "Represents an enumeration value in YouTrack." }
    }
    entity<EnumBundle> {
        doc { "Represents a set of values of the enumeration type in YouTrack." }
        // A property reference, not a string, so the compiler checks that EnumBundle still has a
        // values member.
        property(EnumBundle::values) {
            doc { "Field values contained in the enumeration." }
        }
    }
    resource<EnumBundle, EnumBundle>("admin/customFieldSettings/bundles/enum") {
        doc { "This resource lets you work with set of values of the <code>enum</code> type." }
        // Local value shared by get, update and delete, so all three describe the id path segment
        // with the same wording.
        val bundleIdDescription = "Database ID of the bundle."

        getAll {
            doc { "Read the list of all available sets of values of the <code>enum</code> type." }

            sample {
                // The $ in $top is escaped so Kotlin does not read it as a string template, and
                // the ampersand is written as the HTML entity &amp;, in keeping with the HTML
                // markup used in the doc strings.
                uri {
                    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum?fields=name,id,values(name,id,description,ordinal),isUpdateable&amp;\$top=2"
                }
                // The sample response is kept in a separate JSON file rather than inlined, which
                // keeps this declaration short.
                responseBody { readFile("get-all-bundles-enum-response.json") }
            }
        }

        create {
            permissions { "Requires Update Project OR Low-level Admin Write permission." }
            doc { "Create a new set of values of the <code>enum</code> type." }

            sample {
                uri { "" }
                requestBody { readFile("create-bundles-enum-request.json") }
                responseBody { readFile("create-bundles-enum-response.json") }
            }
        }

        get {
            // The explicit "\n" and the leading spaces in the second string become part of the
            // permission text as written.
            permissions {
                "Requires read or update access to one of the fields that use the bundle. If the bundle is not used \n" +
                "                    in any field, Update Project permission is required in at least one project."
            }

            // Names the path segment id, which is filled by a value such as 66-00 in the sample
            // URI below.
            pathSegment("id") { bundleIdDescription }

            doc { "Get a specific set of values of the <code>enum</code> type." }

            sample {
                uri {
                    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum/66-00?fields=name,id,values(name,id,description,ordinal),isUpdateable"
                }
                responseBody { readFile("get-bundles-enum-id-response.json") }
            }
        }

        update {
            permissions {
                "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project."
            }

            pathSegment("id") { bundleIdDescription }

            doc { "Update a specific set of values of the <code>enum</code> type." }

            sample {
                // The update sample warns that the request replaces the whole values collection,
                // and it points readers to the values sub-resource for adding one value.
                description {
                    "Let's update the values of an existing enumeration bundle. " +
                    "Please notice that when you use this endpoint, the current json object of values will be replaced with the one that you provide in the request. " +
                    "To add a new value to the bundle, use the <code>/bundles/enum/id/values</code> endpoint."
                }

                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum/66-12" }

                // The request and response are both read from files, so the documented update
                // example changes when those files change.
                requestBody { readFile("update-bundles-enum-id-request.json") }
                responseBody { readFile("update-bundles-enum-id-response.json") }
            }

        }

        delete {
            permissions {
                "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project."
            }

            pathSegment("id") { bundleIdDescription }
            doc { "Delete a specific set of values of the <code>enum</code> type." }
            // The delete sample sets only a uri, with no request or response body.
            sample {
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum/66-12" }
            }
        }
    }
})
