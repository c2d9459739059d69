// Stands in for the auth library's error: an OAuth 2.0 error code with its description and page.
package com.intellij.hub.core

import java.net.URI

open class Error(val error: String, val description: String? = null, val uri: URI? = null) {
    override fun toString() = if (description == null) error else "$error: $description"
}
