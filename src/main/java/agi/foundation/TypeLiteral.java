package agi.foundation;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A super-type token: an anonymous subclass <tt>new TypeLiteral&lt;X&gt;(){}</tt> captures the type <tt>X</tt>.
 * @param <T> The captured type.
 */
public abstract class TypeLiteral<T>
{
    /**
     * Captures the type argument of the anonymous subclass.
     */
    protected TypeLiteral()
    {
        // getClass() is the anonymous subclass, so its generic superclass is TypeLiteral with X
        // filled in.
        Type superclass = getClass().getGenericSuperclass();
        // A subclass declared without a type argument reaches this throw.
        if (!(superclass instanceof ParameterizedType))
            throw new IllegalStateException("A TypeLiteral must be created with a type argument.");
        m_type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        m_class = rawClass(m_type);
    }

    /**
     * Gets the captured type.
     * @return The type.
     */
    public final Type getType()
    {
        return m_type;
    }

    /**
     * Gets the raw class of the captured type.
     * @return The raw class.
     */
    public final Class<T> asClass()
    {
        return m_class;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> rawClass(Type type)
    {
        if (type instanceof Class)
            return (Class<T>) type;
        if (type instanceof ParameterizedType)
            return (Class<T>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType)
            return (Class<T>) java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        // Type variables and wildcards have no single raw class.
        throw new IllegalStateException("The type " + type + " is not a concrete type.");
    }

    private final Type m_type;
    private final Class<T> m_class;
}
