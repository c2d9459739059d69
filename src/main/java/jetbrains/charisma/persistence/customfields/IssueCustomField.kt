/*
 * Base for REST-exposed issue custom fields; subclasses give a name and an untyped raw value, with
 * issue and value hidden from JSON.
 */
package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
abstract class IssueCustomField(@get:JsonIgnore val issue: Issue? = null) : DelegateProvider<IssueCustomField>() {

    abstract val name: String

    @get:JsonIgnore
    @set:JsonIgnore
    abstract var rawValue: Any?

    inline fun <reified T : Any> generic(): Class<T> {
        // The reified T makes its class available at runtime, e.g. generic<String>() returns
        // String's Java class.
        return T::class.java
    }
}
