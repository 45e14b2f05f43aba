package eu.calrirex.ourhills.sensor;

/**
 * Interface for rotating peaks
 * 
 */
public interface PeakRotationInterface {
}
