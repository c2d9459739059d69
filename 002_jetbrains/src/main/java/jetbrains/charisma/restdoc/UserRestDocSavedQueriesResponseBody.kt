package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

import kotlin.jvm.functions.Function0

class UserRestDocSavedQueriesResponseBody (private val container: GapDocContainer) : Function0<Any?> {
        override fun invoke(): Any? {
        // The file is read on every invoke, not when this object is constructed.
        return container.readFile("get-all-users-id-savedQueries-response.json")
    }
}
