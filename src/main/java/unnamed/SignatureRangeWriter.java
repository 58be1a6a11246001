package unnamed;

import com.lowagie.text.pdf.PdfSignatureAppearance;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.bouncycastle.cms.CMSProcessable;

/**
 * Writes the contents that need to be signed to the outputstream
 *
 */
public class SignatureRangeWriter implements CMSProcessable {
    /**
     * The CMS generator pulls the signed bytes through write; getContent hands back this
     * appearance, not the bytes.
     */
    private PdfSignatureAppearance signatureAppearance;

    private byte[] buf = new byte[8192];

    public SignatureRangeWriter(PdfSignatureAppearance signatureAppearance) {
        this.signatureAppearance = signatureAppearance;
    }

    @SneakyThrows
    public void write(OutputStream outputStream) {
        // stream over the byte ranges of the document that are covered by the signature
        try (InputStream documentInputStream = signatureAppearance.getRangeStream()) {

            int i = 0;
            while ((i = documentInputStream.read(buf, 0, buf.length)) > 0) {
                outputStream.write(buf, 0, i);
            }
        }
    }

    public Object getContent() {
        return this.signatureAppearance;
    }
}
