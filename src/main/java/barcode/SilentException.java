package barcode;

/**
 * A shared exception instance without a stack trace.
 *
 */
@SuppressWarnings("serial")
public final class SilentException extends CodeException {

	/**
	 * One shared instance, so throwing it allocates nothing; callers must not attach state to it.
	 */
	public static final SilentException INSTANCE = new SilentException();

	static {
		INSTANCE.setStackTrace(NO_STACK_TRACE);
	}

}
