/*
 * Declares one method that builds a Transition from six ints.
 */
package unnamed;

public interface ElementFactory {
	Transition create(
			int param1, 
			int param2, 
			int param3, 
			int param4, 
			int param5, 
			int param6);
}
