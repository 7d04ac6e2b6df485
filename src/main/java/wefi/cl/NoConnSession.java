/*
 * Subclass of BaseSession that adds no fields or methods of its own.
 */
package wefi.cl;

public class NoConnSession extends BaseSession {

	private static final long serialVersionUID = 1L;

}
