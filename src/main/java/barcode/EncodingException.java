/*
 * Checked exception that carries an UnsupportedEncodingException as its cause.
 */
package barcode;

import java.io.UnsupportedEncodingException;

/**
 * Wraps an unsupported character encoding.
 *
 */
@SuppressWarnings("serial")
public final class EncodingException extends Exception {
	public EncodingException(UnsupportedEncodingException e) {
		super(e);
	}

}
