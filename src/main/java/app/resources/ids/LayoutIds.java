package app.resources.ids;

/**
 * Constant class for the layout resource identifiers, for their use inside the code.
 */
public final class LayoutIds
{
	/**
	 * These values are compared with, or passed as, layout resource ids, so each must stay equal
	 * to the id the resource table assigns to its layout. A stale value here inflates the wrong
	 * layout or fails the lookup, with no compile-time error.
	 */
	public static final int LAYOUT_FIRST = 0x7f0b0004;

	public static final int LAYOUT_SECOND = 0x7f0b001b;

	public static final int LAYOUT_THIRD = 0x7f0b0027;
}
