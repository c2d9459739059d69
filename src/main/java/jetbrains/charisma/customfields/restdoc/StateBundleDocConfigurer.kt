/*
 * Describes the REST API for state bundles in the YouTrack documentation model. The class
 * implements a function of GapDocContainer by delegating to an anonymous extension function, so
 * calling it with a container runs the DSL on that container. The DSL first documents the
 * StateBundleElement and StateBundle entities. It then declares one resource with five operations,
 * each carrying doc text and a sample URI. Some also carry permissions, an id path segment, and
 * request and response bodies read from JSON files.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundle
import jetbrains.charisma.customfields.complex.state.StateBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * REST API documentation for state bundles and their elements.
 */
class StateBundleRestDoc : (GapDocContainer) -> Unit by (fun GapDocContainer.() {
    entity<StateBundleElement> {
        doc { "Represents the state of an issue in YouTrack." }
        // Documents the isResolved property of each state; the enclosing entity block ties it to
        // StateBundleElement.
        property(StateBundleElement::isResolved) {
            // The docs show true as the default for isResolved.
            default { true }
            doc { "If <code>true</code>, then issues in this state are considered to be resolved." }
        }
    }

    entity<StateBundle> {
        doc { "Represents a set of states in YouTrack." }
        property(StateBundle::values) {
            doc { "The list of states that this set of values contains." }
        }
    }

    /**
     * pathBase is the only path handed to resource. getAll and create use it as is, while get,
     * update and delete add the id segment, as 68-3 in their sample URIs.
     */
    val pathBase = "admin/customFieldSettings/bundles/state"

    /**
     * Both type arguments are StateBundle, and every operation below is declared inside this
     * block.
     */
    resource<StateBundle, StateBundle>(pathBase) {
        doc { "This resource provides operations with sets of values of the <code>state</code> type." }

        // One string describes the id segment in get, update and delete, so all three show the
        // same text.
        val bundleIdDescription = "Database ID of the set of values."

        getAll {
            doc { "Get all available sets of values of the State type." }
            sample {
                // \$ stops Kotlin from treating $top as a string template, so the literal $top
                // query parameter is emitted. The & between parameters is written as &amp;, the
                // HTML entity, like the <code> markup in the doc strings.
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state?fields=name,id,values(name,id,ordinal,isResolved),isUpdateable&amp;\$top=2" }
                // Only the response is sampled, since getAll takes no request body.
                responseBody { readFile("getall-bundles-state-response.json") }
            }
        }

        // Unlike getAll, create declares permissions and samples both a request body and a
        // response body.
        create {
            permissions { "Requires Update Project OR Low-level Admin Write permission."}
            doc { "Create new set of values of the State type." }
            sample {
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state?fields=name,id,values(name,id,ordinal,isResolved),isUpdateable" }
                requestBody { readFile("create-bundles-state-request.json") }
                responseBody { readFile("create-bundles-state-response.json") }
            }
        }

        get {
            permissions { "Requires read or update access to one of the fields that use the bundle. If the bundle is not used in any field, Update Project permission is required in at least one project." }
            // The sample URI below puts 68-3 in this id position.
            pathSegment("id") { bundleIdDescription }
            doc { "Read the list of states in a set with the specific ID." }
            sample {
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state/68-3?fields=name,id,values(name,id,ordinal,isResolved),isUpdateable" }
                responseBody { readFile("get-bundles-state-id-response.json") }
            }
        }

        update {
            permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
            pathSegment("id") { bundleIdDescription }
            doc { "Change the list of states in a set with the specific ID." }
            sample {
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state/68-3?fields=name,id,values(name,id,ordinal,isResolved),isUpdateable" }
                requestBody { readFile("update-bundles-state-id-request.json") }
                responseBody { readFile("update-bundles-state-id-response.json") }
            }
        }

        // The delete sample gives only a URI, with no fields query and no request or response
        // body.
        delete {
            permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
            pathSegment("id") { bundleIdDescription }
            doc { "Delete the set of values with the specific ID." }
            sample {
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state/68-9" }
            }
        }
    }
})
