package barcode;

/**
 * Enumeration which defines the keys of the hints that can be used for altering the behavior of the barcode encoding.
 */
public enum EncodeHint {

	/**
	 *  Specifies the type of error correction level.
	 */
	ERROR_CORRECTION,

	/**
	 * Specifies the character set to be used.
	 */
	CHARACTER_SET,

	/**
	 * Specifies the DataMatrix shape
	 */
	DATA_MATRIX_SHAPE,

	/**
	 * Specifies the minimum symbol size.
	 */
	@Deprecated
	MIN_SIZE,

	/**
	 * Specifies the maximum symbol size.
	 */
	@Deprecated
	MAX_SIZE,

	/**
	 * Specifies the margin to use around the code.
	 */
	MARGIN,

	/**
	 * Specifies whether to use compact mode for PDF417.
	 */
	PDF417_COMPACT,

	/**
	 * Specifies the compaction mode for PDF417.
	 */
	PDF417_COMPACTION,

	/**
	 * Specifies the minimum and maximum number of rows and columns for PDF417.
	 */
	PDF417_DIMENSIONS,

	/**
	 * Specifies the Aztec layers
	 */
	AZTEC_LAYERS,

	/**
	 * Specifies the exact version of QR code to be encoded.
	 */
	QR_VERSION,

	/**
	 * Specifies the GS1 Format of a code.
	 */
	GS1_FORMAT
}
