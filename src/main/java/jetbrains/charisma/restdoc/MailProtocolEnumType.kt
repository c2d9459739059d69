package jetbrains.charisma.restdoc

import java.util.Enumeration
import kotlin.reflect.KClass

// Type under which the mail protocol field is documented.
object MailProtocolEnumType : () -> KClass<*> {
    /**
     * The enum's constants come from MailProtocolValues, not from this class.
     */
    override fun invoke(): KClass<*> {
        return Enumeration::class
    }
}
