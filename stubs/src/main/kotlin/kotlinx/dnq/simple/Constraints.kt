// Stand-in for the object layer's property constraints: conditional requiredness and custom checks.
package kotlinx.dnq.simple

import com.jetbrains.teamsys.dnq.database.PropertyConstraint
import kotlinx.dnq.XdEntity

/** Collects the constraints of one property, checked on flush. */
class PropertyConstraintBuilder<R : XdEntity, T> {
    /** Conditions under which the property must have a value. */
    val requiredIf = mutableListOf<R.() -> Boolean>()

    /** Checks of the property's value. */
    val constraints = mutableListOf<PropertyConstraint<*>>()

    fun addConstraint(constraint: PropertyConstraint<*>) {
        constraints.add(constraint)
    }
}

/** The property must have a value while the predicate holds for the entity. */
fun <R : XdEntity, T> PropertyConstraintBuilder<R, T>.requireIf(predicate: R.() -> Boolean) {
    requiredIf.add(predicate)
}
