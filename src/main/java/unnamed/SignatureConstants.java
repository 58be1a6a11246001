package unnamed;

/**
 * This interface contains all the constants used in the signing operation
 */
public interface SignatureConstants {

    /**
     *Certificate chain list
     */
    public static final String CERTIFICATE_CHAIN = " Certificate Chain ";

    /**
     *Type of operation.(sign/cosign)
     */
    public static final String OPERATION_TYPE = "Operation Type ";

    /**
     *attached/detached
     */
    public static final String SIGNATURE_TYPE = "Signature Type ";

    /**
     *Input data
     */
    public static final String INPUT_DATA_STREAM = "Input Data Stream ";

    /**
     *Input signature
     */
    public static final String INPUT_SIGNATURE_STREAM = "Input Signature Stream ";

    /**
     *Output signature
     */
    public static final String OUTPUT_SIGNATURE_STREAM = "Output Signature Stream ";

    /**
     *Signer certificate file path
     */
    public static final String CERTIFICATE_FILE = "Certificate File ";

    /**
     *Signer certificate password
     */
    public static final String CERTIFICATE_PASSWORD = "Certificate Password ";

    /**
     *Signer place
     */
    public static final String SIGNER_PLACE = "Signer Place";

    /**
     *Hash algorithm
     */
    public static final String HASH_ALGORITHM = "HashAlgorithm";

    /**
     *Signer comments
     */
    public static final String SIGNER_COMMENTS = "Signer Comments";

    /**
     *Operation types
     */

    public static final String CHAIN = "chain";
    /**
     * Values for the OPERATION_TYPE key.
     */
    public static final String SIGN = "sign";
    public static final String COSIGN = "cosign";

    /**
     *Signature types
     */

    public static final String ATTACHED = "attached";
    /**
     * Values for the SIGNATURE_TYPE key.
     */
    public static final String DETACHED = "detached";

    /**
     *PDF type (static/dynamic)
     */
    public static final String PDF_TYPE = "PDF type";

    /**
     *Static PDF type
     */

    public static final String STATIC_PDF = "Static PDF";

    /**
     *Dynamic PDF type
     */
    public static final String DYNAMIC_PDF = "Dynamic PDF";

    /**
     *Input PDF
     */
    public static final String INPUT_PDF_STREAM = "Input PDF Stream";

    /**
     *Output PDF
     */
    public static final String OUTPUT_PDF_STREAM = "Output PDF Stream ";

    /**
     *Field values
     */
    public static final String HTML_FIELD_VALUES = "Html Field Values ";

    /**
     *Existing signature field names
     */
    public static final String SIGNATURE_FIELD_NAME = "Signature Field Name ";

    /**
     *Signature field type (signed/unsigned)
     */
    public static final String SIGNATURE_FIELD_TYPE = "Signature Field Type ";

    /**
     *List of unsigned signature field names
     */
    public static final String UNSIGNED_SIGNATURE_FIELDS = "Unsigned Signature Fields";

    /**
     *List of signed signature field names
     */
    public static final String SIGNED_SIGNATURE_FIELDS = "Signed Signature Fields";

    /**
     *Type of watermark image
     */
    public static final String IMAGE_TYPE = "Image Type";

    /**
     *Watermark image
     */
    public static final String IMAGE_WATERMARK = "Image Watermark";

    /**
     *Images
     */
    public static final String IMAGES = "Images";

    /**
     *Watermark image path
     */
    public static final String IMAGE_PATH = "Image Path";

    /**
     *Start page
     */
    public static final String START_PAGE = "Start Page";

    /**
     *End page
     */
    public static final String END_PAGE = "End Page";

    /**
     *Position for x Coordinate
     */
    public static final String X_COORDINATE_POSITION = "Position for x Coordinate";

    /**
     *Position for y Coordinate
     */
    public static final String Y_COORDINATE_POSITION = "Position for y Coordinate";

    /**
     *Signing modes
     */
    public static final String SIGNING_MODE = "Signing Mode ";

    /**
     *PKCS11 token type
     */
    public static final String PKCS11_TYPE = "PKCS11";

    /**
     * HSMSafeNet token type
     */
    public static final String HSM_SAFENET = "HSMSafeNet";

    /**
     *PKCS11 configuration path
     */
    public static final String PKCS11_CONFIG_PATH = "PKCS11 Config Path ";

    /**
     *PKCS11 token password
     */
    public static final String TOKEN_PASSWORD = "Token Password ";

    /**
     * HSMSafeNet token password
     */
    public static final String HSM_PASSWORD = "HSM Password ";

    /**
     *Certificate alias to be used
     */
    public static final String CERTIFICATE_ALIAS = "Certificate Alias";

    /**
     *Page numbers on which signatures needs to be applied
     */
    public static final String PAGE_NUMBER = "Page Number ";

    /**
     *x co-ordinate lower left position
     */
    public static final String X_LEFT_BOTTOM = "X Left Bottom Position ";

    /**
     *y co-ordinate lower left position
     */
    public static final String Y_LEFT_BOTTOM_POSITION = "Y Left Bottom Position ";

    /**
     *X co-ordinate Right top position
     */
    public static final String X_RIGHT_TOP = "X Right Top Position ";

    /**
     *Y co-ordinate Right top position
     */
    public static final String Y_RIGHT_TOP = "Y Right Top Position ";

    /**
     *Dynamic PDF type
     */
    public static final String DYNAMIC_PDF_TYPE = "Dynamic PDF Type";

    /**
     *Read only fields
     */
    public static final String READ_ONLY_FIELDS = "Read Only fields";

    /**
     * Flattened fields
     */
    public static final String FLATTENED_FIELDS = "Flattened fields";

    /**
     *Signature appearance of the signed PDF
     */
    public static final String PDF_SIGNATURE_APPEARANCE = "PdfSignatureAppearance";

    /**
     *Signed hash value
     */
    public static final String HASH = "Hash";

    /**
     *Signature size
     */
    public static final int SIGNATURE_SIZE = 5000;

    /**
     * These are keys, not sizes. Many keys above end with a space, and these do not, so key
     * strings must be copied exactly, spaces included.
     */
    public static final String SIG_WIDTH = "Sig_Width";

    public static final String SIG_HEIGHT = "Sig_Height";

    /**
     * Key for the path of the signature image file.
     */
    public static final String SIG_IMAGE_FILE_PATH = "Sig_Image_File_Path";

    /**
     * Key for the path of a second image file, separate from the signature image.
     */
    public static final String CONTROL_NO_IMAGE_FILE_PATH = "Control_No_image_File_Path";

    /**
     * Numbers, unlike the string keys around them. DEFAULT_WIDTH and DEFAULT_HEIGHT form a 45 by
     * 20 box.
     */
    public static final float DEFAULT_WIDTH = 45f;

    public static final float DEFAULT_HEIGHT = 20f;

    /**
     * Helvetica is one of the standard PDF fonts, so it can be named without embedding a font
     * file.
     */
    public static final String FONT_NAME = "Helvetica";

    /**
     * With LINE_SPACING at 15, lines of 7-point text leave about 8 units between them.
     */
    public static final float FONT_SIZE = 7f;

    public static final float LABEL_WIDTH = 75f;

    public static final float MARGIN = 10f;

    /**
     * Layout selectors are plain ints, 1 and 2, not string keys.
     */
    public static final int LAYOUT_TYPE_ONE = 1;

    public static final int LAYOUT_TYPE_TWO = 2;

    public static final float LINE_SPACING = 15f;
}
