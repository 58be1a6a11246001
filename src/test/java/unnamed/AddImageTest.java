/*
 * Exercises the image-adding path of PdfSignAndVerify. Each test builds one Hashtable per image,
 * passes them as a list in a single request over a fresh two-page PDF, and checks the Response
 * code and message. A successful run is also checked on the written bytes: how many images they
 * hold and how many revisions. The refusals cover a start page after the end page and an image
 * type other than the watermark constant.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes a new image into its own temporary file from the folder rule, so images in
     * one request never share a path. The coordinates 100, 200 are the same for every image.
     */
    private Hashtable image(String type, int startPage, int endPage) throws Exception {
        Hashtable image = new Hashtable();
        image.put(SignatureConstants.IMAGE_PATH, TestMaterial.image(folder.newFile()).getPath());
        image.put(SignatureConstants.IMAGE_TYPE, type);
        image.put(SignatureConstants.START_PAGE, startPage);
        image.put(SignatureConstants.END_PAGE, endPage);
        image.put(SignatureConstants.X_COORDINATE_POSITION, 100);
        image.put(SignatureConstants.Y_COORDINATE_POSITION, 200);
        return image;
    }

    private static Response addImages(ByteArrayOutputStream out, Hashtable... images) throws Exception {
        Hashtable input = new Hashtable();
        // The input always has two pages, so an end page of 2 is the last valid page.
        input.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(TestMaterial.pdf(2)));
        input.put(SignatureConstants.OUTPUT_PDF_STREAM, out);
        input.put(SignatureConstants.IMAGES, Arrays.asList(images));
        return new PdfSignAndVerify().addImage(input);
    }

    @Test
    public void addsTwoImageWatermarks() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first image covers page 1 only and the second covers pages 1 to 2. The test expects
        // two images and exactly one revision, so no appended update.
        Response response = addImages(out, image(SignatureConstants.IMAGE_WATERMARK, 1, 1),
                image(SignatureConstants.IMAGE_WATERMARK, 1, 2));
        // The response message is the assertion text, so a failure shows why addImage refused.
        assertEquals(response.getMessage(), SSFErrors.ADD_IMAGE_SUCCESS.intValue(), response.getError());
        assertEquals(2, TestMaterial.imageCount(out.toByteArray()));
        assertEquals(1, TestMaterial.revisions(out.toByteArray()));
    }

    @Test
    public void refusesStartAfterEndPageAndOtherImageType() throws Exception {
        // A range of 2 to 1 gives ADD_IMAGE_FAILURE, a different code from the one the type check
        // below gives.
        Response response = addImages(new ByteArrayOutputStream(), image(SignatureConstants.IMAGE_WATERMARK, 2, 1));
        assertEquals(SSFErrors.ADD_IMAGE_FAILURE.intValue(), response.getError());
        assertEquals("Start page is greater than End Page", response.getMessage());

        // "Stamp" is not an accepted type, so the request is refused as an incorrect parameter
        // rather than as an add-image failure.
        response = addImages(new ByteArrayOutputStream(), image("Stamp", 1, 1));
        assertEquals(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), response.getError());
        assertEquals("Image Type is not valid", response.getMessage());
    }
}
