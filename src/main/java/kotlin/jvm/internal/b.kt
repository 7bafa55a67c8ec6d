/*
 * Wraps a Java Class as a KClass whose annotations property throws
 * KotlinReflectionNotSupportedError instead of reading anything.
 */
package kotlin.jvm.internal

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KClass

/**
 * A stub implementation of [KClass] when Kotlin reflection is not available.
 */
public class b(override val jClass: Class<*>) : ClassBasedDeclarationContainer, KClass<Any> {
    override val annotations: List<Annotation>
        get() = b()

    private fun b(): Nothing {
        throw KotlinReflectionNotSupportedError()
    }

    /**
     * Compares by javaObjectType, so wrappers of the primitive int class and java.lang.Integer are
     * equal and hash alike.
     */
    override fun equals(other: Any?) =
        other is b && javaObjectType == other.javaObjectType

    override fun hashCode() = javaObjectType.hashCode()

    override fun toString() = "$jClass (Kotlin reflection is not available)"
}
