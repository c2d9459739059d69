package jetbrains.charisma.event

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * Holds the optional EventProducer bean, which stays null when none is defined.
 */
@Service("eventProducerManager")
class EventProducerManager {
    @field:Autowired(required = false)
    var producer: EventProducer? = null
}
