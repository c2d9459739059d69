/*
 * Returns a fixed sample URI that addresses one saved query by id.
 */
package jetbrains.charisma.restdoc

internal object DeleteSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/savedQueries/51-33"
    }
}
