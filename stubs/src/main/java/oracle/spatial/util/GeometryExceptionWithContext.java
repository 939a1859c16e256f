package oracle.spatial.util;

/**
 * Stand-in for the Oracle Spatial Java API (not served by any registry): a geometry that cannot be
 * converted.
 */
public class GeometryExceptionWithContext extends Exception {

	public GeometryExceptionWithContext(String message) {
		super(message);
	}
}
