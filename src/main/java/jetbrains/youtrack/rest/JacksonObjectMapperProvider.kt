/*
 * Gives JAX-RS one shared, lenient Jackson ObjectMapper through ContextResolver. The mapper is
 * built once per instance and returned for every requested type.
 */
package jetbrains.youtrack.rest

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector
import javax.ws.rs.ext.ContextResolver
import jetbrains.mps.webr.rpc.rest.runtime.Provider
import org.springframework.stereotype.Component

@Component("jacksonObjectMapperProvider")
class JacksonObjectMapperProvider : ContextResolver<ObjectMapper>, Provider {
    private val mapper: ObjectMapper

    companion object {

        /**
         * Unknown JSON properties are ignored. JAXB annotations are checked first, and Jackson
         * annotations are used only where JAXB gives no answer. Wrapper names are used as property
         * names.
         */
        private fun createObjectMapper(): ObjectMapper =
                ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        .configure(MapperFeature.USE_WRAPPER_NAME_AS_PROPERTY_NAME, true)
                        .setAnnotationIntrospector(AnnotationIntrospectorPair(JaxbAnnotationIntrospector(), JacksonAnnotationIntrospector()));
    }

    init {
        mapper = createObjectMapper();
    }

    /**
     * The type argument is ignored, so every class, and a null class, gets the same mapper.
     */
    override fun getContext(type: Class<*>?): ObjectMapper {
        return mapper
    }

}
