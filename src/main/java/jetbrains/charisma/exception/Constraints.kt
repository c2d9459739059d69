package jetbrains.charisma.exception

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.util.getDBName
import kotlin.reflect.KProperty1

/**
 * Checks of the names users give to entities.
 */
object Constraints {
    /** Whether the name holds none of the characters of [badChars]. */
    fun nameContainsNoBadChars(name: String, badChars: String): Boolean = name.none { it in badChars }

    /** Refuses a name that is [badName], such as "..", which would break paths built from it. */
    fun <T : XdEntity> assertNameIsOk(entity: T, property: KProperty1<T, String?>, displayPropertyName: String, badName: String) {
        if (property.get(entity)?.trim() == badName) {
            throw ConstraintsValidationException(
                    BadNameException(entity.entity as TransientEntity, property.getDBName(), displayPropertyName, badName))
        }
    }

    /** Refuses "." and ".." as names, since paths are built from them. */
    fun <T : XdEntity> assertNoForbiddenPathChars(entity: T, property: KProperty1<T, String?>, displayPropertyName: String) {
        val value = property.get(entity)?.trim()
        if (value == "." || value == "..") {
            throw ConstraintsValidationException(
                    BadNameException(entity.entity as TransientEntity, property.getDBName(), displayPropertyName, "..", "."))
        }
    }
}
