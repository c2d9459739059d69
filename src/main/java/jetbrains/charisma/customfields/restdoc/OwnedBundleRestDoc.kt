/*
 * Registers REST documentation for owned-field bundles into a GapDocContainer. It first describes
 * the OwnedBundle and OwnedBundleElement entities and their properties. It then declares one
 * resource under the admin bundles path with five operations: list, create, get, update and
 * delete. Each operation carries its own description, optional permission text and a sample URI,
 * with request and response bodies loaded by file name. Because the object is a (GapDocContainer)
 * -> Unit, callers apply it like a function to fill a container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundle
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation for Owned field bundles.
 */
internal object OwnedBundleRestDoc : (GapDocContainer) -> Unit {
  /**
   * All entity and resource calls below run with the passed container as receiver, so everything
   * is registered into that container.
   */
  override fun invoke(container: GapDocContainer) {
    with(container) {
      entity<OwnedBundle> {
        doc { "Represents a set of owned values in YouTrack." }
        property(OwnedBundle::values) {
          doc { "Owned values." }
        }
      }

      entity<OwnedBundleElement> {
        doc { "Represents a single owned value of a set. For example, a subsystem." }
        property(OwnedBundleElement::owner) {
          // Only owner sets a default block here; the values property of OwnedBundle has none.
          default { true }
          doc { "The user who is associated with the value." }
        }
      }

      // Both type arguments are OwnedBundle. The path is relative, and the samples show it served
      // under /youtrack/api/.
      resource<OwnedBundle, OwnedBundle>("admin/customFieldSettings/bundles/ownedField") {
        doc { "This resource provides operations with owned field bundles." }

        // One shared string feeds the id path segment of get, update and delete, so the three
        // descriptions always match.
        val bundleIdDescription = "The database ID of the bundle."

        // Unlike the other four operations, the list operation declares no permissions block.
        getAll {
          doc { "Get a list of all available bundles of owned values." }
          sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/ownedField?fields=id,name,values(owner(name,login,id),name,description)" }
            responseBody { readFile("getall-owned-bundles-response.json") }
          }
        }

        create {
          permissions { "Requires Update Project OR Low-level Admin Write permission." }
          doc { "Create a new bundle of owned values." }
          sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/ownedField?fields=id,name,values(owner(name,login,id),name,description)" }
            requestBody { readFile("create-bundles-ownedField-request.json") }
            responseBody { readFile("create-bundles-ownedField-response.json") }
          }
        }

        get {
          permissions { "Requires read or update access to one of the fields that use the bundle. If the bundle is not used in any field, Update Project permission is required in at least one project." }
          // The sample URI below fills this segment with 93-2, the bundle's database ID.
          pathSegment("id") {
            bundleIdDescription
          }
          doc { "Get a specific bundle of owned values." }
          sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/ownedField/93-2?fields=id,name,values(owner(name,login,id),name,description)" }
            responseBody { readFile("get-bundles-ownedField-id-response.json") }
          }
        }

        update {
          // This permission text is repeated word for word in delete, so a change here needs the
          // same change there.
          permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
          pathSegment("id") {
            bundleIdDescription
          }
          doc { "Update a specific bundle of owned values." }
          sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/ownedField/93-2?fields=id,name,values(owner(name,login,id),name,description)" }
            requestBody { readFile("update-bundles-ownedField-id-request.json") }
            responseBody { readFile("update-bundles-ownedField-id-response.json") }
          }
        }

        delete {
          permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
          pathSegment("id") {
            bundleIdDescription
          }
          doc { "Delete a specific bundle of owned values." }
          sample {
            // The delete sample has only a URI, with no fields query and no request or response
            // body.
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/ownedField/93-13" }
          }
        }
      }
    }
  }
}
