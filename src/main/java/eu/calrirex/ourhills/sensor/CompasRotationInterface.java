package eu.calrirex.ourhills.sensor;

/**
 * Interface for Rotating Compass 
 *
 */
public interface CompasRotationInterface {
	/**
	 * Heading in degrees; under ROTATION_90 it ranges from 90 up to 450.
	 */
	public void rotateCompass(float azimuth);
}
