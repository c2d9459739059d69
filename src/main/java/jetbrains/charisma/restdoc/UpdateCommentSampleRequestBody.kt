/*
 * Supplies the example JSON that is sent to update a comment, replacing its text and limiting
 * visibility to one group.
 */
package jetbrains.charisma.restdoc

internal object UpdateCommentSampleRequestBody : () -> String {
    /**
     * Inside a raw string ${'$'} gives a literal dollar sign, which yields the "$type" key in the
     * JSON.
     */
    override fun invoke() = """{
                    "text": "okay, let'\''s do it, @jane.doe. By the way, I'\''m updating this comment using REST.",
                    "visibility": {
                        "permittedGroups":[{"id":"3-2"}],
                        "${'$'}type": "LimitedVisibility"
                    }
                    }"""
}
