/*
 * Declares a service supplying the radar waveform processor whose output is processed.
 */
package agi.foundation.radar;

public interface IProcessedRadarWaveformOutputService
{
	RadarWaveformProcessor getProcessedRadarWaveformOutput();
}
