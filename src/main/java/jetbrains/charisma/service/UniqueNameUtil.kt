/*
 * Finds a name that passes a caller-supplied uniqueness check by adding suffixes first, then
 * numbered underscores.
 */
package jetbrains.charisma.service

object UniqueNameUtil {

    fun generateUniqueName(base: String, suffix: Array<String> = emptyArray(), isNameUnique: (String) -> Boolean): String {
        var baseName = base
        var counter = 0
        var proposed = baseName
        while (!isNameUnique(proposed)) {
            if (counter < suffix.size) {
                // suffixes accumulate on the base name
                baseName = "" + baseName + suffix[counter]
                proposed = baseName
            } else {
                // Numbering starts at the suffix count: base "a" with suffix ["x"] tries "a", then
                // "ax", then "ax_1".
                proposed = "" + baseName + "_" + counter
            }
            counter += 1
        }
        return proposed
    }
}
