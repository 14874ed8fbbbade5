package agi.foundation.access.constraints;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessConstraintEvaluator;
import agi.foundation.access.AccessConstraintSampling;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQuery;
import agi.foundation.access.ConstraintQueryBuilder;
import agi.foundation.access.ILinkService;
import agi.foundation.access.ISingleObjectConstraint;
import agi.foundation.access.LinkHelper;
import agi.foundation.access.MinimumMaximumAccessConstraint;
import agi.foundation.communications.PointScattererLinkPath;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.radar.SingleTargetRadarLinkScalar;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
*   A class representing a minimum or maximum constraint applied to a radar scalar equation between a radar transmitter and a single target.
*/
public class SingleTargetRadarObjectConstraint extends MinimumMaximumAccessConstraint implements ISingleObjectConstraint
{
    //#region Fields

	private static final int ConstraintEvaluationOrder = 100;
	
	private SingleTargetRadarLinkScalar m_scalar;

	//#endregion

	//#region Constructors

	/**
	*   Creates a new instance of the {@link SingleTargetRadarObjectConstraint} class.
	*/
	public SingleTargetRadarObjectConstraint()
	{
        ComponentLibrary.getRadar().validateLicense();
	}

	/**
	*   Initializes a new instance of the {@link SingleTargetRadarObjectConstraint} class using specified parameters.
	*
	*   @param scalar The radar scalar that must be evaluated as part of performing access calculations.
	*   @param minimumValue The minimum bound of the constraint.
	*   @param maximumValue The maximum bound of the constraint.
	*/
	public SingleTargetRadarObjectConstraint(SingleTargetRadarLinkScalar scalar, double minimumValue, double maximumValue)
	{
		// Chaining to the default constructor makes the license check run before any state is set.
		this();
		setMinimumValue(minimumValue);
		setMaximumValue(maximumValue);
		m_scalar = scalar;
		setEvaluationOrder(ConstraintEvaluationOrder);
	}

	/**
	*   Initializes a new instance of the {@link SingleTargetRadarObjectConstraint} class using specified parameters.
	*
	*   @param constraint The constraint to be copied
	*   @param context The context to use when copying the constraint
	*/
	protected SingleTargetRadarObjectConstraint(@Nonnull SingleTargetRadarObjectConstraint constraint, @Nonnull CopyContext context)
	{
		super(constraint, context);

		// A constraint whose scalar is not set yet copies to one whose scalar is not set either.
		Object scalarCopy = constraint.m_scalar == null ? null : constraint.m_scalar.clone(context);
		// If the clone is not a radar link scalar, the parameter becomes null and the constrained
		// object can no longer be read.
		m_scalar = (scalarCopy instanceof SingleTargetRadarLinkScalar) ? (SingleTargetRadarLinkScalar)scalarCopy : null;
	}

	/**
	*   Creates a copy of the {@link SingleTargetRadarObjectConstraint} instance.
	*/
	public Object clone(CopyContext context)
	{
		return new SingleTargetRadarObjectConstraint(this, context);
	}

	//#endregion

	//#region Public Properties

	/**
	*   Checks to see if this definition is the same as the specified constraint.
	*
	*   @param constraint The constraint to compare definition with.
	*   @return true if the definitions are the same; otherwise false.
	*/
	@Override
	protected final boolean checkForSameDefinition(MinimumMaximumAccessConstraint constraint)
	{
		SingleTargetRadarObjectConstraint targetRadarConstraint = constraint instanceof SingleTargetRadarObjectConstraint ? (SingleTargetRadarObjectConstraint)constraint : null;
		// The type and scalar are compared here, then the protected overload lets a derived class
		// add its own fields to the comparison.
		return targetRadarConstraint != null && areSameDefinition(targetRadarConstraint.m_scalar, m_scalar) && checkForSameDefinition(targetRadarConstraint);
	}

	/**
	*   Checks to see if this definition is the same as the specified constraint.
	*
	*   @param constraint The constraint to compare definition with.
	*   @return true if the definitions are the same; otherwise false.
	*/
	protected boolean checkForSameDefinition(SingleTargetRadarObjectConstraint constraint)
	{
		// The exact class is required, so a derived class that does not override this never
		// matches.
		return constraint != null && constraint.getClass() == SingleTargetRadarObjectConstraint.class;
	}

	/**
	*   Computes the definition hash code for the current object.
	*
	*   @return The definition hash code for the current object.
	*/
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The fixed seed keeps this type's hash apart from other constraints that share the same
		// bounds and scalar.
		return HashCode.combine(-568856793, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_scalar));
	}

	/**
	*   Enumerates the definitional dependencies of this object
	*
	*   @param enumerator The dependency enumerator.
	*/
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_scalar);
	}

	/**
	*   Gets the radar scalar that must be evaluated as part of performing access calculations.
	*/
	public final SingleTargetRadarLinkScalar getConstraintParameter()
	{
		return m_scalar;
	}

	/**
	 * Sets the radar scalar that must be evaluated as part of performing access calculations; this
	 * fails once the object is frozen.
	 */
	public final void setConstraintParameter(SingleTargetRadarLinkScalar value)
	{
		// Changing the scalar changes the definition, so it is rejected once frozen.
		throwIfFrozen();
		m_scalar = value;
	}

	/**
	*   Gets the radar transmitter that is constrained by the constraint.
	*/
	@Nonnull
    public final IServiceProvider getConstrainedObject()
	{
		// The constrained object is always the scalar's radar transmitter, so it cannot be read
		// until the scalar is set.
		if (m_scalar == null)
		{
			throw new IllegalStateException(Localization.getCannotAccessConstrainedObjectIfConstraintParameterNotSet());
		}

		return m_scalar.getRadarTransmitter();
	}

	public final void setConstrainedObject(@Nonnull IServiceProvider value)
	{
		// The constrained object is taken from the constraint parameter and can never be set directly.

		throw new IllegalStateException(Localization.getConstrainedObjectCanNotBeModified());
	}

	//#endregion

	//#region DefinitionalObject Members

	/**
	*   Creates a string representation of the current object.
	*/
	@Override
    public String toString()
	{
		return StringHelper.format("SingleTargetRadarObjectConstraint: MinimumValue: {0:E3}, MinimumTolerance: {1:E3}, MaximumValue: {2:E3}, MaximumTolerance: {3:E3}",
            new Object[] {
            getMinimumValue(),
            getMinimumTolerance(),
            getMaximumValue(),
            getMaximumTolerance() });
	}

	//#region AccessConstraintBase Members

	/**
	*   Creates any definitional evaluators for the constraint that must be evaluated as part of performing access calculations.
	*
	*   @param builder A query builder that can be used to register evaluators for performing access calculations.
	*   @param group The evaluator group for which the evaluators should be created.
	*/
	@Override
	public void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group)
	{
		//#region Parameter Checks

		if (builder == null)
		{
			throw new ArgumentNullException("builder");
		}

		if (group == null)
		{
			throw new ArgumentNullException("group");
		}

		PropertyInvalidException.validateNonNull(getConstraintParameter(), "ConstraintParameter");

		// The ordering check applies only when both bounds are enabled; equal bounds are allowed,
		// while a minimum of 10 with a maximum of 5 throws.
		if (getIsMaximumEnabled() && getIsMinimumEnabled() && getMaximumValue() < getMinimumValue())
		{
			throw new PropertyInvalidException("MaximumValue", Localization.getMaximumCannotBeLessThanMinimum());
		}

		//#endregion

		if (getIsMinimumEnabled())
		{
            // One constraint function is registered per enabled bound, with true for the minimum
            // and false for the maximum; if neither bound is enabled, nothing is registered.
            builder.addConstraintFunction(group.createEvaluator(new EvaluatorGroup.Callback1<AccessConstraintEvaluator, Boolean>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, boolean.class }) {
                public AccessConstraintEvaluator invoke( EvaluatorGroup evaluationGroup, Boolean isMinimum)
                {
                    return SingleTargetRadarObjectConstraint.this.createEvaluator( evaluationGroup, isMinimum);
                }
            }, true));
		}

		if (getIsMaximumEnabled())
		{
            builder.addConstraintFunction(group.createEvaluator(new EvaluatorGroup.Callback1<AccessConstraintEvaluator, Boolean>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, boolean.class }) {
                public AccessConstraintEvaluator invoke( EvaluatorGroup evaluationGroup, Boolean isMinimum)
                {
                    return SingleTargetRadarObjectConstraint.this.createEvaluator( evaluationGroup, isMinimum);
                }
            }, false));
		}
	}

	/**
	*   Construct an evaluator that can be used to get minimum or maximum value during disposition analysis.
	*
	*   @param group The evaluation group of the evaluator that should be created.
	*   @param isMinimum True to create a minimum evaluator; false to create a maximum evaluator.
	*   @return The created evaluator.
	*/
	@Nonnull
    private final AccessConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group, boolean isMinimum)
	{
		agi.foundation.Evaluator<JulianDate> sampling = null;
		// A sampling evaluator exists only when function sampling suggestions are enabled;
		// otherwise it stays null and sample suggestions return the given time unchanged.
		if (getSampling().getUseFunctionSamplingSuggestion())
		{
            sampling = group.createEvaluator(
                new EvaluatorGroup.Callback0<agi.foundation.Evaluator<JulianDate>>(this, "createSamplingEvaluator", new Class[] { EvaluatorGroup.class }) {
                    public agi.foundation.Evaluator<JulianDate> invoke(EvaluatorGroup evaluatorGroup)
                    {
                        return createSamplingEvaluator(evaluatorGroup);
                    }
                });
		}

		ScalarEvaluator scalar = getConstraintParameter().getEvaluator(group);

		// The two evaluator types take the sampling evaluator and the minimum flag in different
		// argument positions.
		if (getConstraintParameter().getUseLogarithmicSampling())
		{
			return new LogarithmicMinMaxThresholdEvaluator(group, this, sampling, isMinimum, scalar);
		}
		else
		{
			return new Evaluator(group, this, isMinimum, scalar, sampling);
		}
	}

	@Nonnull
    private final agi.foundation.Evaluator<JulianDate> createSamplingEvaluator(@Nonnull EvaluatorGroup group)
	{
		// The path is indexed by position: link 0 runs from transmitter to target and link 1 from
		// target to receiver. The path must hold at least two links.
		PointScattererLinkPath links = getConstraintParameter().createRadarSignalPropagationPath().getRadarTargetLinkPath();
		ILinkService linkService0 = LinkHelper.getLinkService(links.get(0));
		ILinkService linkService1 = LinkHelper.getLinkService(links.get(1));
		VectorEvaluator fromToLink = linkService0.getReceiverDisplacementRelativeToTransmitter().getEvaluator(group);
		VectorEvaluator fromObjectToThis = linkService1.getReceiverDisplacementRelativeToTransmitter().getEvaluator(group);
		LinkDelayEvaluator forward = linkService0.getOffsetToReceptionTimeEvaluator(group);
		// These access evaluators are null when the link object has no access query, and the
		// sampling evaluator then skips the access check for that leg.
		AccessEvaluator fromToAccessEvaluator = getAccessEvaluatorFromLink(links.get(0), getConstraintParameter().getRadarTransmitter(), group);
		AccessEvaluator fromObjectToAccessEvaluator = getAccessEvaluatorFromLink(links.get(1), getConstraintParameter().getTarget(), group);

		return new RadarRelativeMotionSamplingEvaluator(
			group, fromToLink, fromObjectToThis, fromToAccessEvaluator, fromObjectToAccessEvaluator, forward, getSampling().getMaximumStep());
	}

	/**
	 * Suggests the next sample time from the relative motion along both radar legs, bounded above
	 * by the maximum step.
	 */
	private static final class RadarRelativeMotionSamplingEvaluator extends agi.foundation.Evaluator<JulianDate>
	{
		@Nonnull
        private Duration m_maxStep = new Duration();

		private boolean m_isDisposed;

		@Nullable
        private AccessEvaluator m_transmitterToTargetAccessEvaluator;
		@Nullable
        private AccessEvaluator m_targetToReceiverAccessEvaluator;
		@Nonnull
        private VectorEvaluator m_transmitterToTargetEvaluator;
		@Nonnull
        private VectorEvaluator m_targetToReceiverEvaluator;
		@Nonnull
        private LinkDelayEvaluator m_forwardLinkDelayEvaluator;

		public RadarRelativeMotionSamplingEvaluator(@Nonnull EvaluatorGroup group, @Nonnull VectorEvaluator transmitterToTargetEvaluator, @Nonnull VectorEvaluator targetToReceiverEvaluator, @Nullable AccessEvaluator transmitterToTargetAccessEvaluator, @Nullable AccessEvaluator targetToReceiverAccessEvaluator, @Nonnull LinkDelayEvaluator forwardLinkDelayEvaluator, @Nonnull Duration maxStep)
		{
			super(group);

			if (transmitterToTargetEvaluator == null)
			{
				throw new ArgumentNullException("transmitterToTargetEvaluator");
			}

			if (targetToReceiverEvaluator == null)
			{
				throw new ArgumentNullException("targetToReceiverEvaluator");
			}
            if (forwardLinkDelayEvaluator == null)
            {
                throw new ArgumentNullException("forwardLinkDelayEvaluator");
            }

			m_transmitterToTargetEvaluator = transmitterToTargetEvaluator;
			m_targetToReceiverEvaluator = targetToReceiverEvaluator;
			m_transmitterToTargetAccessEvaluator = transmitterToTargetAccessEvaluator;
			m_targetToReceiverAccessEvaluator = targetToReceiverAccessEvaluator;
			m_forwardLinkDelayEvaluator = forwardLinkDelayEvaluator;
			m_maxStep = maxStep;
		}

		/**
		 * Fields are copied first and then remapped, so the copy refers to evaluators from the
		 * same copy context.
		 */
		private RadarRelativeMotionSamplingEvaluator(@Nonnull RadarRelativeMotionSamplingEvaluator evaluator, @Nonnull CopyContext context)
		{
			super(evaluator, context);
			m_transmitterToTargetEvaluator = evaluator.m_transmitterToTargetEvaluator;
			m_targetToReceiverEvaluator = evaluator.m_targetToReceiverEvaluator;
			m_transmitterToTargetAccessEvaluator = evaluator.m_transmitterToTargetAccessEvaluator;
			m_targetToReceiverAccessEvaluator = evaluator.m_targetToReceiverAccessEvaluator;
			m_maxStep = evaluator.m_maxStep;
			m_forwardLinkDelayEvaluator = evaluator.m_forwardLinkDelayEvaluator;

			updateEvaluatorReferences(context);
		}

		@Override
        public void updateEvaluatorReferences(CopyContext context)
		{
			m_transmitterToTargetAccessEvaluator = context.updateReference(m_transmitterToTargetAccessEvaluator);
			m_targetToReceiverAccessEvaluator = context.updateReference(m_targetToReceiverAccessEvaluator);
			m_transmitterToTargetEvaluator = context.updateReference(m_transmitterToTargetEvaluator);
			m_targetToReceiverEvaluator = context.updateReference(m_targetToReceiverEvaluator);
			m_forwardLinkDelayEvaluator = context.updateReference(m_forwardLinkDelayEvaluator);
		}

		@Override
        public Object clone(CopyContext context)
		{
			return new RadarRelativeMotionSamplingEvaluator(this, context);
		}

		/**
		 * Disposal runs once and only for explicit disposal; access evaluators are closed only if
		 * they were created.
		 */
		@Override
        protected void dispose(boolean disposing)
		{
			if (m_isDisposed || !disposing)
			{
				return;
			}

			m_isDisposed = true;

            if (m_transmitterToTargetAccessEvaluator != null)
            {
                m_transmitterToTargetAccessEvaluator.close();
            }
            if (m_targetToReceiverAccessEvaluator != null)
            {
                m_targetToReceiverAccessEvaluator.close();
            }
            m_forwardLinkDelayEvaluator.close();
			m_transmitterToTargetEvaluator.close();
			m_targetToReceiverEvaluator.close();
		}

		/**
		 * This evaluator reports itself as always available and leaves availability to the
		 * evaluators it samples.
		 */
		@Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intersect)
		{
			return intersect;
		}

		@Override
        public boolean isAvailable(@Nonnull JulianDate julianDate)
		{
			return true;
		}

		@Override
        public boolean getIsTimeVarying()
		{
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(new IIsTimeVarying[] { m_transmitterToTargetEvaluator, m_targetToReceiverEvaluator, m_transmitterToTargetAccessEvaluator, m_targetToReceiverAccessEvaluator, m_forwardLinkDelayEvaluator });
		}

		@Override
        public boolean getIsThreadSafe()
		{
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[] { m_transmitterToTargetEvaluator, m_targetToReceiverEvaluator, m_transmitterToTargetAccessEvaluator, m_targetToReceiverAccessEvaluator, m_forwardLinkDelayEvaluator });
		}

		@Override
        @Nonnull
        public JulianDate evaluate(@Nonnull JulianDate julianDate)
		{
			// The suggestion starts at one maximum step ahead and is only ever pulled earlier; for
			// example, with a 60 s maximum step and a motion-based step of 20 s, the result is 20
			// s ahead.
			JulianDate maxTime = julianDate.add(m_maxStep);

			// If the transmitter can access the target and the target can access the reciever, that means
			// they both have points on their lines that are connected.  Otherwise, there is no point to worrying about
			// how their relative motion affects what part of the line there.

			if (m_transmitterToTargetAccessEvaluator != null)
			{
				// Without access on the outgoing leg, relative motion does not matter, so sampling
				// may jump the full maximum step.
				if (!m_transmitterToTargetAccessEvaluator.isAvailable(julianDate) ||
					m_transmitterToTargetAccessEvaluator.evaluate(julianDate) != AccessClassification.ACCESS_EXISTS)
				{
					return maxTime;
				}
			}

			// If the geometry cannot be evaluated, or yields no rate of change, the input time is
			// returned unchanged instead of a step ahead.
			if (!m_transmitterToTargetEvaluator.isAvailable(julianDate)) { return julianDate; }

			Motion1 transmitterToTargetRelativeMotion = m_transmitterToTargetEvaluator.evaluate(julianDate, 1);
			if (transmitterToTargetRelativeMotion.getOrder() <= 0) { return julianDate; }

			// The same tolerance is passed for both legs, so neither leg is sampled more coarsely
			// than the other.
			JulianDate alternateTime = AccessConstraintSampling.getNextStepFromRelativeMotion(
				julianDate, transmitterToTargetRelativeMotion, 0.0034000000000000002);

			// The earliest candidate wins, so the faster-changing leg sets the step.
			if (alternateTime.compareTo(maxTime) < 0)
			{
				maxTime = alternateTime;
			}

			// The return leg is evaluated at the time the outgoing signal reaches the target,
			// shifted by the forward link delay, so the two legs describe the same pulse rather
			// than the same instant.
			JulianDate linkDelayAdjustedTime = m_forwardLinkDelayEvaluator.adjustDate(julianDate, false);
			if (m_targetToReceiverAccessEvaluator != null)
			{
				// Access on the return leg is checked at the delay-adjusted time, matching the
				// time used for its geometry.
				if (!m_targetToReceiverAccessEvaluator.isAvailable(linkDelayAdjustedTime) ||
					m_targetToReceiverAccessEvaluator.evaluate(linkDelayAdjustedTime) != AccessClassification.ACCESS_EXISTS)
				{
					return maxTime;
				}
			}

			if (!m_targetToReceiverEvaluator.isAvailable(linkDelayAdjustedTime)) { return julianDate; }

			Motion1 targetToReceiverRelativeMotion = m_targetToReceiverEvaluator.evaluate(linkDelayAdjustedTime, 1);
			if (targetToReceiverRelativeMotion.getOrder() <= 0) { return julianDate; }

			alternateTime = AccessConstraintSampling.getNextStepFromRelativeMotion(
				linkDelayAdjustedTime, targetToReceiverRelativeMotion, 0.0034000000000000002);

			if (alternateTime.compareTo(maxTime) < 0)
			{
				maxTime = alternateTime;
			}

			return maxTime;
		}
	}

	/**
	 * Returns an access evaluator from the link object toward the other object, or null when the
	 * link object has no access query.
	 */
	@Nullable
	private static AccessEvaluator getAccessEvaluatorFromLink(@Nonnull IServiceProvider object, IServiceProvider withObject, EvaluatorGroup group)
	{
		AccessQuery query = fromObjectAllowNoConstraints(object);
		if (query != null)
		{
			return query.getEvaluator(withObject, group);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Converts the radar scalar into a constraint value for a single bound and forwards sampling
	 * suggestions.
	 */
	private static final class Evaluator extends MinMaxThresholdEvaluator
	{
		private boolean m_isDisposed;
		@Nonnull
        private ScalarEvaluator m_evaluator;
		@Nullable
        private agi.foundation.Evaluator<JulianDate> m_sampling;

		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull MinimumMaximumAccessConstraint constraint, boolean isMinimum, @Nonnull ScalarEvaluator evaluator, @Nullable agi.foundation.Evaluator<JulianDate> sampling)
		{
			super(group, constraint, isMinimum);

			if (evaluator == null)
			{
				throw new ArgumentNullException("evaluator");
			}

			m_evaluator = evaluator;
			m_sampling = sampling;
		}

		private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context)
		{
			super(evaluator, context);

			m_evaluator = evaluator.m_evaluator;
			m_sampling = evaluator.m_sampling;

			updateEvaluatorReferences(context);
		}

		@Override
        public void updateEvaluatorReferences(CopyContext context)
		{
			m_evaluator = context.updateReference(m_evaluator);
			m_sampling = context.updateReference(m_sampling);
		}

		@Override
        public Object clone(CopyContext context)
		{
			return new Evaluator(this, context);
		}

		@Override
        protected void dispose(boolean disposing)
		{
			if (m_isDisposed || !disposing)
			{
				return;
			}

			m_isDisposed = true;

			m_evaluator.close();
			if (m_sampling != null)
			{
				m_sampling.close();
			}
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intersect)
		{
			// Availability combines the scalar and the sampling evaluator, which may be null.
			return EvaluatorHelper.getAvailabilityIntervals(intersect, m_evaluator, m_sampling);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate julianDate)
		{
			return EvaluatorHelper.allEvaluatorsAreAvailable(julianDate, m_evaluator, m_sampling);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			// Only the scalar decides whether the value varies with time.
			return m_evaluator.getIsTimeVarying();
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluator, m_sampling);
		}

		@Override
		public Double evaluate(@Nonnull JulianDate julianDate)
		{
			// The raw scalar value is mapped through the bound's conversion before being compared
			// with the threshold.
			return getConstraintValueFromFunctionValue(m_evaluator.evaluate(julianDate));
		}

		@Override
		@Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate julianDate, int order)
		{
			// Only the value is provided, whatever order is requested.
			return new Motion1<Double>(evaluate(julianDate));
		}

		@Override
		@Nonnull
		public JulianDate getNextSampleSuggestion(@Nonnull JulianDate future)
		{
			// The sampling evaluator's suggestion is used only where it is available; otherwise
			// the given time is returned.
			if (m_sampling != null && m_sampling.isAvailable(future))
			{
				return m_sampling.evaluate(future);
			}
			else
			{
				return future;
			}
		}
	}

	//#endregion

	//#endregion
}
