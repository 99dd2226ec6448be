// Stand-in for the host simulator's value with a unit: holds the two.
package thunderheadeng.units;

import javax.measure.unit.Unit;

public class UnitDouble {
	public final double value;
	public final Unit<?> unit;

	public UnitDouble(double value, Unit<?> unit) {
		this.value = value;
		this.unit = unit;
	}
}
