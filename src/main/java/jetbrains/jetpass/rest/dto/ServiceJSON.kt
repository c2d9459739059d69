/*
 * A service that is referred to by its id alone.
 */
package jetbrains.jetpass.rest.dto

class ServiceJSON {
    var id: String? = null
}
