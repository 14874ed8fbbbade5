package agi.foundation.access;

import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.Objects;

/**
 * Settings that control how an access constraint is sampled.
 */
public final class AccessConstraintSampling
{
    /**
     * One day in seconds. It is the step when the relative motion gives no angular rate, and it
     * caps every computed step.
     */
    private static final double DefaultStepSeconds = 86400.0;
    /**
     * Floor that keeps each step strictly positive, so repeated sampling cannot stall at one date.
     */
    private static final double MinimumStepSeconds = 1e-6;

    private boolean m_useFunctionSamplingSuggestion = true;
    private Duration m_maximumStep = Duration.fromSeconds(60.0);

    /**
     * Initializes a new instance with function sampling suggestions enabled and a maximum step of 60 s.
     */
    public AccessConstraintSampling()
    {
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param existing The settings to copy.
     */
    public AccessConstraintSampling(AccessConstraintSampling existing)
    {
        m_useFunctionSamplingSuggestion = existing.m_useFunctionSamplingSuggestion;
        m_maximumStep = existing.m_maximumStep;
    }

    /**
     * Gets whether the constraint function suggests its own sample times.
     */
    public boolean getUseFunctionSamplingSuggestion()
    {
        return m_useFunctionSamplingSuggestion;
    }

    /**
     * Sets whether the constraint function suggests its own sample times.
     */
    public void setUseFunctionSamplingSuggestion(boolean value)
    {
        m_useFunctionSamplingSuggestion = value;
    }

    /**
     * Gets the longest step that a sampling suggestion may take.
     */
    public Duration getMaximumStep()
    {
        return m_maximumStep;
    }

    /**
     * Sets the longest step that a sampling suggestion may take.
     */
    public void setMaximumStep(Duration value)
    {
        m_maximumStep = value;
    }

    /**
     * Computes the next sample time from the relative motion between two objects: the time at which the
     * line of sight has turned by {@code angularTolerance} at the current angular rate
     * {@code |r x v| / |r|^2}. Without a usable rate the step is one day. The result is always later than
     * {@code date}.
     *
     * @param date The current time.
     * @param relativeMotion The relative position and, as first derivative, the relative velocity.
     * @param angularTolerance The allowed turn of the line of sight, in radians.
     * @return The next sample time.
     */
    public static JulianDate getNextStepFromRelativeMotion(JulianDate date, Motion1<Cartesian> relativeMotion, double angularTolerance)
    {
        double step = DefaultStepSeconds;
        // With only a position (order 0) there is no velocity, so the one-day default stands.
        if (relativeMotion.getOrder() >= 1)
        {
            Cartesian r = relativeMotion.getValue();
            Cartesian v = relativeMotion.getFirstDerivative();
            double rSquared = r.dot(r);
            // Angular rate of the line of sight in rad/s. A zero-length r gives a rate of 0
            // instead of dividing by zero. Example: r = 7000 km with a purely tangential v = 7
            // km/s gives 7000 * 7 / 7000^2 = 0.001 rad/s.
            double omega = rSquared > 0.0 ? r.cross(v).getMagnitude() / rSquared : 0.0;
            if (omega > 0.0)
            {
                // Continuing the example, a tolerance of 0.01 rad gives 0.01 / 0.001 = 10 s. Slow
                // motion is capped at one day. An infinite rate gives 0, which the floor below
                // raises.
                step = Math.min(angularTolerance / omega, DefaultStepSeconds);
            }
        }
        // A NaN, negative or vanishing step still moves forward.
        if (!(step >= MinimumStepSeconds))
        {
            step = MinimumStepSeconds;
        }
        return date.addSeconds(step);
    }

    /**
     * Compares both settings with another object.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AccessConstraintSampling))
        {
            return false;
        }
        AccessConstraintSampling other = (AccessConstraintSampling) obj;
        // Objects.equals lets two settings with a null maximum step compare equal.
        return m_useFunctionSamplingSuggestion == other.m_useFunctionSamplingSuggestion && Objects.equals(m_maximumStep, other.m_maximumStep);
    }

    /**
     * Computes a hash code over both settings.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(m_useFunctionSamplingSuggestion, m_maximumStep);
    }
}
