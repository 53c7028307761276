/*
 * A Vector whose getElement reads the backing array directly, without Vector's size check.
 */
import java.util.Vector;

public class ObjectList extends Vector {
	public Object getElement(int index) {
		return elementData[index];
	}
}
