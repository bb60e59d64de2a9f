/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package aw.cello.foundation.workflow.mvvm;

public class ReflectionException {
	
}
