/*
 * An API error for a search query that can't be parsed, with a fixed code and user message; the
 * developer message, field and child errors vary.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.error.ApiError

class ParseApiErrors(error_developer_message: String? = null, error_field: String = "", error_children: Iterable<ApiError>? = null)
    : ApiError("invalid_query", "Can't parse search query, please check and update query syntax", error_developer_message, error_field, children = error_children)
