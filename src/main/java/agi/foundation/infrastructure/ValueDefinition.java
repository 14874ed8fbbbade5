package agi.foundation.infrastructure;

/**
 * The definition of a value of a given type.
 * @param <T> The type of the value.
 */
public abstract class ValueDefinition<T> extends DefinitionalObject
{
}
