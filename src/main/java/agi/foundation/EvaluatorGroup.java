package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;

/**
 * A group of evaluators created together. Evaluators are created through callbacks, one call each.
 */
public class EvaluatorGroup
{
    /**
     * Initializes a new, empty group.
     */
    public EvaluatorGroup()
    {
    }

    /**
     * Creates an evaluator by invoking a callback with this group and the given arguments.
     * @param callback The callback that creates the evaluator.
     * @return The evaluator the callback created.
     */
    public <TResult> TResult createEvaluator(Callback0<TResult> callback)
    {
        // Checked first, so a null callback fails with ArgumentNullException rather than a
        // NullPointerException from the call below.
        if (callback == null)
            throw new ArgumentNullException("callback");
        // The group passes itself as the first argument. It keeps no record of the result, so the
        // caller owns what the callback returns.
        return callback.invoke(this);
    }

    /**
     * Creates an evaluator by invoking a callback with this group and the given arguments.
     * @param callback The callback that creates the evaluator.
     * @param a1 The argument 1 passed to the callback.
     * @return The evaluator the callback created.
     */
    public <TResult, T1> TResult createEvaluator(Callback1<TResult, T1> callback, T1 a1)
    {
        // Only the callback is checked. The forwarded arguments are not, and may be null if the
        // callback accepts that.
        if (callback == null)
            throw new ArgumentNullException("callback");
        // The arguments follow the group in the order they were given.
        return callback.invoke(this, a1);
    }

    /**
     * Creates an evaluator by invoking a callback with this group and the given arguments.
     * @param callback The callback that creates the evaluator.
     * @param a1 The argument 1 passed to the callback.
     * @param a2 The argument 2 passed to the callback.
     * @return The evaluator the callback created.
     */
    public <TResult, T1, T2> TResult createEvaluator(Callback2<TResult, T1, T2> callback, T1 a1, T2 a2)
    {
        // A null callback is rejected the same way in every overload.
        if (callback == null)
            throw new ArgumentNullException("callback");
        // The group comes first, then a1 and a2 unchanged. Whatever the callback throws reaches
        // the caller directly.
        return callback.invoke(this, a1, a2);
    }

    /**
     * Creates an evaluator by invoking a callback with this group and the given arguments.
     * @param callback The callback that creates the evaluator.
     * @param a1 The argument 1 passed to the callback.
     * @param a2 The argument 2 passed to the callback.
     * @param a3 The argument 3 passed to the callback.
     * @return The evaluator the callback created.
     */
    public <TResult, T1, T2, T3> TResult createEvaluator(Callback3<TResult, T1, T2, T3> callback, T1 a1, T2 a2, T3 a3)
    {
        // Same check as the other overloads; the arguments are not inspected.
        if (callback == null)
            throw new ArgumentNullException("callback");
        // Forwarded in order after the group, with no copying or conversion.
        return callback.invoke(this, a1, a2, a3);
    }

    /**
     * Creates an evaluator by invoking a callback with this group and the given arguments.
     * @param callback The callback that creates the evaluator.
     * @param a1 The argument 1 passed to the callback.
     * @param a2 The argument 2 passed to the callback.
     * @param a3 The argument 3 passed to the callback.
     * @param a4 The argument 4 passed to the callback.
     * @return The evaluator the callback created.
     */
    public <TResult, T1, T2, T3, T4> TResult createEvaluator(Callback4<TResult, T1, T2, T3, T4> callback, T1 a1, T2 a2, T3 a3, T4 a4)
    {
        // A null callback fails here before any argument is used.
        if (callback == null)
            throw new ArgumentNullException("callback");
        // The group comes first, then the four arguments in the order given.
        return callback.invoke(this, a1, a2, a3, a4);
    }

    /**
     * Creates an evaluator by invoking a callback with this group and the given arguments.
     * @param callback The callback that creates the evaluator.
     * @param a1 The argument 1 passed to the callback.
     * @param a2 The argument 2 passed to the callback.
     * @param a3 The argument 3 passed to the callback.
     * @param a4 The argument 4 passed to the callback.
     * @param a5 The argument 5 passed to the callback.
     * @return The evaluator the callback created.
     */
    public <TResult, T1, T2, T3, T4, T5> TResult createEvaluator(Callback5<TResult, T1, T2, T3, T4, T5> callback, T1 a1, T2 a2, T3 a3, T4 a4, T5 a5)
    {
        // Same null check; the five arguments are left unchecked.
        if (callback == null)
            throw new ArgumentNullException("callback");
        // Five is the most arguments any overload forwards to a callback.
        return callback.invoke(this, a1, a2, a3, a4, a5);
    }

    /**
     * A callback that creates an evaluator from 0 argument(s).
     */
    public abstract static class Callback0<TResult>
    {
        /**
         * Initializes a new callback; the values identify the creating method.
         * @param target The object that owns the creating method.
         * @param methodName The name of the creating method.
         * @param parameterTypes The parameter types of the creating method.
         */
        public Callback0(Object target, String methodName, Class<?>... parameterTypes)
        {
            // The three values identify the creating method. invoke receives only the group and
            // the arguments.
            m_target = target;
            m_methodName = methodName;
            // The array is stored as passed. With varargs syntax it is new, but an explicitly
            // passed array stays shared with the caller.
            m_parameterTypes = parameterTypes;
        }

        /**
         * Creates the evaluator.
         * @param group The group in which the evaluator is created.
         * @return The new evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group);

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }

    /**
     * A callback that creates an evaluator from 1 argument(s).
     */
    public abstract static class Callback1<TResult, T1>
    {
        /**
         * Initializes a new callback; the values identify the creating method.
         * @param target The object that owns the creating method.
         * @param methodName The name of the creating method.
         * @param parameterTypes The parameter types of the creating method.
         */
        public Callback1(Object target, String methodName, Class<?>... parameterTypes)
        {
            // Same three identifying values as Callback0. They are stored, not checked, so null is
            // accepted.
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        /**
         * Creates the evaluator.
         * @param group The group in which the evaluator is created.
         * @return The new evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group, T1 a1);

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }

    /**
     * A callback that creates an evaluator from 2 argument(s).
     */
    public abstract static class Callback2<TResult, T1, T2>
    {
        /**
         * Initializes a new callback; the values identify the creating method.
         * @param target The object that owns the creating method.
         * @param methodName The name of the creating method.
         * @param parameterTypes The parameter types of the creating method.
         */
        public Callback2(Object target, String methodName, Class<?>... parameterTypes)
        {
            // Stored as given; a null methodName or target is not rejected.
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        /**
         * Creates the evaluator.
         * @param group The group in which the evaluator is created.
         * @return The new evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group, T1 a1, T2 a2);

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }

    /**
     * A callback that creates an evaluator from 3 argument(s).
     */
    public abstract static class Callback3<TResult, T1, T2, T3>
    {
        /**
         * Initializes a new callback; the values identify the creating method.
         * @param target The object that owns the creating method.
         * @param methodName The name of the creating method.
         * @param parameterTypes The parameter types of the creating method.
         */
        public Callback3(Object target, String methodName, Class<?>... parameterTypes)
        {
            // Identifying values only; they take no part in invoke.
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        /**
         * Creates the evaluator.
         * @param group The group in which the evaluator is created.
         * @return The new evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group, T1 a1, T2 a2, T3 a3);

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }

    /**
     * A callback that creates an evaluator from 4 argument(s).
     */
    public abstract static class Callback4<TResult, T1, T2, T3, T4>
    {
        /**
         * Initializes a new callback; the values identify the creating method.
         * @param target The object that owns the creating method.
         * @param methodName The name of the creating method.
         * @param parameterTypes The parameter types of the creating method.
         */
        public Callback4(Object target, String methodName, Class<?>... parameterTypes)
        {
            // Stored unchanged, including a shared parameterTypes array when one is passed
            // explicitly.
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        /**
         * Creates the evaluator.
         * @param group The group in which the evaluator is created.
         * @return The new evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group, T1 a1, T2 a2, T3 a3, T4 a4);

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }

    /**
     * A callback that creates an evaluator from 5 argument(s).
     */
    public abstract static class Callback5<TResult, T1, T2, T3, T4, T5>
    {
        /**
         * Initializes a new callback; the values identify the creating method.
         * @param target The object that owns the creating method.
         * @param methodName The name of the creating method.
         * @param parameterTypes The parameter types of the creating method.
         */
        public Callback5(Object target, String methodName, Class<?>... parameterTypes)
        {
            // Same storage as the narrower callbacks; nothing here is validated.
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        /**
         * Creates the evaluator.
         * @param group The group in which the evaluator is created.
         * @return The new evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group, T1 a1, T2 a2, T3 a3, T4 a4, T5 a5);

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }
}
