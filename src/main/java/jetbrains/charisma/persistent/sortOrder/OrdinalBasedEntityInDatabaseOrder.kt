/*
 * Moves entities ordered by an integer ordinal. Placing an entity first gives it an ordinal below
 * the current first one. Placing it after a leading element gives it the leading ordinal plus one
 * and shifts following elements up by one until a gap in the ordinals makes room.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.gap.resource.Entity

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.first

public abstract class OrdinalBasedEntityInDatabaseOrder<T : Entity, X> : EntityInDatabaseOrder<T, X>() where X : XdEntity, X : OrdinalBasedEntity {
    /**
     * Must be ascending by ordinal, since doMove treats first() as the smallest and walks the
     * elements in order.
     */
    public abstract val sortedElements: XdQuery<X>;

    protected override fun doMove(leading: X?, moved: X): Unit {
        val sorted: XdQuery<X> = sortedElements;
        if (leading == null) {
            // With no leading element, moved goes before the current first; if moved is already
            // first it simply drops by one.
            moved.ordinal = sorted.first().ordinal - 1;
        } else {
            var prevOrdinal: Int? = null;
            // Example: A=1, B=2, C=3, D=5, moving D after A. A sets D=2 and prev=2. B becomes 3
            // and C becomes 4, giving A1 D2 B3 C4. With A=1, B=2, C=5 instead, B becomes 3 and C
            // stops the loop because 5 > 3.
            for (element in sorted.asIterable()) {
                if (element == moved) {
                    // Skipping moved keeps its old position from being renumbered or treated as
                    // the leading element.
                    continue;
                }

                if (prevOrdinal != null) {
                    if (element.ordinal > prevOrdinal) {
                        // A gap means the ordinals after this point no longer collide, so the
                        // shifting stops.
                        break;
                    }
                    prevOrdinal = prevOrdinal + 1;
                    element.ordinal = prevOrdinal;
                }

                if (element == leading) {
                    moved.ordinal = leading.ordinal + 1;
                    prevOrdinal = moved.ordinal;
                }
            }
        }

    }
}
