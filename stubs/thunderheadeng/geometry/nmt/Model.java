// Stand-in for the host simulator's navigation model: only a name, shared by the rooms that name it.
package thunderheadeng.geometry.nmt;

public class Model {
	public final String name;

	public Model(String name) {
		this.name = name;
	}
}
