package barcode;

import java.util.Map;

import matrix.BitMatrix;

/**
 * The main interface for creating barcodes.
 */
public interface Writer {
    /**
     * Builds the barcode of the given format and size from contents, with hints altering encoding.
     */
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints);
}
