/*
 * Registers REST documentation for build bundles in a GapDocContainer. It appends entity
 * descriptions for the bundle and its build element to the container's entities, then appends a
 * root resource to its resources. That resource documents get-all, get, create, update and delete
 * operations. Sample request and response bodies are given as lambdas that load named JSON files
 * through container.readFile.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundle
import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Implementing (GapDocContainer) -> Unit lets this object be passed wherever a function taking a
 * container is expected, and calling it adds to the container passed in.
 */
internal object BuildBundleRestDoc: (GapDocContainer) -> Unit {

  override fun invoke(container: GapDocContainer) {
    container.entities += GapEntityDocRef(BuildBundle::class).apply {
      doc { "Represents a set of builds in YouTrack." }

      property(BuildBundle::values) {
        doc { "Collection of builds that this bundle contains." }
      }
    }

    container.entities += GapEntityDocRef(BuildBundleElement::class).apply {
      doc { "Represents a build - a single element of a builds bundle." }

      property(BuildBundleElement::assembleDate) {
        // Of the two properties documented here, only assembleDate sets the default flag.
        default { true }
        doc { "The date and time when the build was assembled as the timestamp." }
      }
    }

    // The bundle class is passed as both type arguments, and the path is relative, matching the
    // part of each sample URI that follows the api prefix.
    container.resources += GapRootResourceDocRef(BuildBundle::class, BuildBundle::class, "admin/customFieldSettings/bundles/build").apply {
      doc { "This resource provides operations with sets of builds." }

      // Sharing this text keeps the id path segment of get, update and delete described
      // identically.
      val bundleIdDescription = "Database ID of the bundle."

      getAll {
        doc { "Get all available sets of builds in the system." }

        sample {
          // ${'$'} puts a literal dollar sign in the URI, so $top is kept as a query parameter
          // instead of being read as a Kotlin string template.
          uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build?fields=id,name,fieldType(presentation,id)&amp;${'$'}top=3" }
          responseBody { container.readFile("getall-bundles-build-response.json") }
        }
      }

      get {
        pathSegment("id") { bundleIdDescription }

        permissions { "Requires read or update access to one of the fields, where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }

        doc { "Read a set of builds with the specific ID." }

        sample {
          uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build/95-10?fields=name,id,values(name,id,description,ordinal,hasRunningJob,assembleDate),isUpdateable" }
          responseBody { container.readFile("get-bundles-build-id-response.json") }
        }
      }

      create {
        permissions { "Requires Update Project OR Low-level Admin Write permission." }

        doc { "Create a new set of builds." }

        sample {
          uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build" }
          requestBody { container.readFile("create-bundles-build-request.json") }
          responseBody { container.readFile("create-bundles-build-response.json") }
        }
      }

      update {
        permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }

        pathSegment("id") { bundleIdDescription }
        doc { "Update the specific set of builds." }

        sample {
          uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build" }
          requestBody { container.readFile("update-bundles-build-id-request.json") }
          responseBody { container.readFile("update-bundles-build-id-response.json") }
        }
      }

      delete {
        pathSegment("id") { bundleIdDescription }

        permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }

        doc { "Delete a set of builds with the specific ID." }

        // Unlike the other operations, the delete sample has only a URI, with no request or
        // response body.
        sample {
          uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build/95-11" }
        }
      }
    }
  }
}
