// Stand-in for the older JScience package that the host simulator ships, which Maven Central does not
// serve; hands on to javax.measure.unit.SI of org.jscience:jscience:4.3.1.
package org.jscience.physics.units;

import javax.measure.quantity.Duration;
import javax.measure.unit.Unit;

public class SI {
	public static final Unit<Duration> SECOND = javax.measure.unit.SI.SECOND;
}
