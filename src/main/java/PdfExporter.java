/*
 * Makes a page exactly width by height with zero margins and draws the AWT image at the origin,
 * scaled to fill the page. Errors are printed, and the finally block closes the document either
 * way.
 */
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes an image as a one-page PDF file of the image's size.
 */
public class PdfExporter {

	public void exportToPdf(String file, Image awtImg, int height, int width) {
		Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();
			com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(awtImg, null);
			image.setAbsolutePosition(0, 0);
			image.scaleAbsolute(width, height);
			document.add(image);
		} catch (DocumentException | IOException e) {
			e.printStackTrace();
		} finally {
			document.close();
		}
	}
}
