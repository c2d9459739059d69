package jetbrains.charisma.customfields.complex.build

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Looks the bean up by name. The cast fails if that bean has another type.
 */
fun getSingleBuildFieldType() : SingleBuildFieldType {
    return ServiceLocator.getBean("singleBuildFieldType") as SingleBuildFieldType
}

fun getMultiBuildFieldType() : MultiBuildFieldType {
    return ServiceLocator.getBean("multiBuildFieldType") as MultiBuildFieldType
}
