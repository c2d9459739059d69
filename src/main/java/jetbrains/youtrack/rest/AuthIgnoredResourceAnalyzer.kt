/*
 * Collects, at startup, the URL paths of REST resources marked AuthIgnored and answers whether a
 * request's path segments match one of them. It keeps gap and webr resources in separate lists,
 * and chooses between them from the request's base URI. The webr list starts with two fixed paths
 * before analysis adds more. Each class path is stored alone and is also combined with the Path of
 * each AuthIgnored method.
 */
package jetbrains.youtrack.rest

import java.lang.reflect.Method
import javax.annotation.PostConstruct
import javax.ws.rs.Path
import javax.ws.rs.container.ContainerRequestContext
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.filters.AuthIgnored
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class AuthIgnoredResourceAnalyzer {
    @field:Autowired
    lateinit var resources: Collection<Resource<out Entity>>

    @field:Autowired
    lateinit var webrResources: Collection<jetbrains.mps.webr.rpc.rest.runtime.Resource>

    private val gapAuthIgnoredResources = ArrayList<PathToAnonymousResource>()
    private val webrAuthIgnoredResources = arrayListOf(
            PathToAnonymousResource(listOf("user", "login")),
            PathToAnonymousResource(listOf("user", "current"))
    )

    @PostConstruct
    fun init() {
        // Runs after the collections are injected, so the lists are filled before any request is
        // checked.
        analyzeResources(resources, gapAuthIgnoredResources, "gap")
        analyzeResources(webrResources, webrAuthIgnoredResources, "webr")
    }

    /**
     * A class without AuthIgnored contributes nothing, even if some of its methods carry it.
     * Annotated methods without their own Path are skipped, since extractPathFromMethod returns
     * null for them.
     */
    private fun analyzeResources(input: Collection<Any>, output: MutableList<PathToAnonymousResource>, resourceType: String) {
        input.forEach { resource ->
            if (resource.javaClass.isAnnotationPresent(AuthIgnored::class.java)) {
                val extractPathFromClass = extractPath(resource)
                output.add(extractPathFromClass)
                resource.javaClass.methods
                        .filter { it.isAnnotationPresent(AuthIgnored::class.java) }
                        .forEach { m ->
                            val path = extractPathFromMethod(m, extractPathFromClass)
                            if (path != null) {
                                output.add(path)
                            }
                        }
            }
        }
    }

    fun isAnonymousAccessAllowed(request: ContainerRequestContext) : Boolean {
        // With the default prefix, a base URI ending in "/api/" uses the gap list; any other base
        // URI uses the webr list.
        val resources = if (isGapRequest(request)) gapAuthIgnoredResources else webrAuthIgnoredResources
        return resources.any { it.matches(request.uriInfo.pathSegments) }
    }

    private fun extractPathFromMethod(m: Method, pathFromClass: PathToAnonymousResource): PathToAnonymousResource? {
        val pathAnnotation = (if (m.isAnnotationPresent(Path::class.java)) m.getAnnotation(Path::class.java) else null) ?: return null
        // Segments with path parameters like {id} match any value
        val segments = pathAnnotation.value.split("/").filter { it.isNotBlank() }.map {
            // For a method Path of "{id}/comments", the segments become a wildcard followed by the
            // literal "comments".
            if (it.matches(".*\\{.*}.*".toRegex())) WildcardSegment() else StringSegment(it)
        }

        return PathToAnonymousResource(pathFromClass, segments)
    }

    private fun extractPath(resource: Any): PathToAnonymousResource {
        // An AuthIgnored class with no Path annotation makes init throw, which stops the bean from
        // starting.
        val pathElements = resource.javaClass.getAnnotation(Path::class.java)
                ?.value
                ?.split("/")
                ?.filter { it.isNotBlank() }
                ?: throw IllegalStateException("Rest resource without path: " + resource.javaClass.canonicalName)

        return PathToAnonymousResource(pathElements)
    }

    private fun isGapRequest(request: ContainerRequestContext): Boolean {
        return request.uriInfo.baseUri.toString().endsWith("$apiPrefix/")
    }

    companion object : KLogging() {
        /**
         * Read once when the class loads; "/api" applies when the property is unset.
         */
        private val apiPrefix = System.getProperty("youtrack.jetbrains.rest.gap.contextPath", "/api")
    }
}
