package barcode;

/**
 * The base class for exceptions thrown when processing barcodes.
 * This class does a trick for performance: it never records a stack trace.
 */
@SuppressWarnings("serial")
public abstract class CodeException extends Exception {

	public static final boolean runningInTest =
			System.getProperty("surefire.test.class.path") != null; // surefire-specific property

	public static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];

	/**
	 * Returning null skips capturing the stack, so every subclass is cheap to create and reuse.
	 */
	@Override
	public final synchronized Throwable fillInStackTrace() {
		return null;
	}

}
