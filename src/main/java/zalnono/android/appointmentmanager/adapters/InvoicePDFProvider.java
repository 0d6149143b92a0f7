/*
 * Builds a one-off A4 PDF invoice from an Invoice model on a background thread and reports the
 * outcome to the launching Context, which must implement GenerateInvoiceListener. doInBackground
 * writes the file into the app's external cache directory. It lays out, in order, a blue top band,
 * a business header, date and number, the customer, the item table, subtotal, optional discount
 * and tax, the total in figures and in words, and a closing blue band. The inner MyFooter
 * page-event helper adds a fixed text line and the invoice terms on every finished page.
 * mException and mFinalPdfFile carry the result from the worker thread to onPostExecute, and an
 * empty mException means success.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Invoice;
import zalnono.android.appointmentmanager.models.InvoiceItem;

/**
 * The three Void type parameters mean execute() takes no arguments and nothing is returned. All
 * results travel through the fields instead.
 */
public class InvoicePDFProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Set once the output path is chosen. On failure the file is deleted, but this reference is
     * still passed to the listener.
     */
    private File mFinalPdfFile = null;
    private Context mContext;
    private Invoice mInvoice;
    /**
     * mCurrency is placed before every amount shown in the PDF. mException stays empty unless PDF
     * or file writing throws.
     */
    private String mCurrency, mCurrencyName, mException;
    private GenerateInvoiceListener mGenerateInvoiceListener;

    public InvoicePDFProvider(Context context, Invoice invoice) {
        mContext = context;
        mInvoice = invoice;
        mException = "";

        // Both values are read from preferences when the task is built, not when it runs. If no
        // currency has been saved, the symbol falls back to "$".
        mCurrency = AppController.getInstance().getPrefsManager().getString(AppConstants.CURRENCY_SYMBOL, "$");
        mCurrencyName = AppController.getInstance().getPrefsManager().getString(AppConstants.CURRENCY_NAME, "Dollar");

        // The context doubles as the result callback. A context that does not implement the
        // listener fails here, at construction, rather than later when the result is delivered.
        try {
            mGenerateInvoiceListener = (GenerateInvoiceListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement GenerateInvoiceListener");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Document document;
        FileOutputStream FOS = null;
        // Any step in this block that throws IOException or DocumentException skips the rest of
        // the layout and goes straight to the catch. Other exceptions are not caught here.
        try {
            Date date = new Date();
            // The 14-digit timestamp makes repeated exports of the same invoice produce distinct
            // files. For example, invoice 17 becomes "17_" followed by the timestamp, then ".pdf".
            String dateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
            String fileName = mInvoice.getInvoiceNumber() + "_" + dateString;

            mFinalPdfFile = new File(mContext.getExternalCacheDir(), File.separator + fileName + ".pdf");
            FOS = new FileOutputStream(mFinalPdfFile);

            document = new Document();
            final PdfWriter writer = PdfWriter.getInstance(document, FOS);
            // The page event must be registered before open(). Only then does MyFooter run for
            // each page, including the last page, which is finished during close().
            writer.setPageEvent(new MyFooter());
            writer.setLinearPageMode();
            writer.setFullCompression();

            document.addAuthor("BookTime");
            document.addCreationDate();
            document.addProducer();
            document.addCreator("www.appointments.example");
            document.addTitle("MarkMyDiary");
            // Page size has to be set before open() so the first page is created at A4.
            document.setPageSize(PageSize.A4);

            document.open();

            Font HeaderFontBold = new Font(Font.FontFamily.HELVETICA, 30, Font.BOLD, BaseColor.BLACK);
            Font BoldFont = new Font(Font.FontFamily.HELVETICA, 24, Font.BOLD, BaseColor.BLACK);
            Font normalFont = new Font(Font.FontFamily.HELVETICA, 24, Font.NORMAL, BaseColor.BLACK);

            LineSeparator lineSeparator = new LineSeparator();
            lineSeparator.setLineColor(BaseColor.BLUE);
            // This width of 20 makes the band a thick bar rather than a rule. The bottom band
            // repeats the same settings so the page is framed symmetrically.
            lineSeparator.setLineWidth(20);
            document.add(new Chunk(lineSeparator));

            document.add(new Phrase("\n"));

            // With a logo, the logo and business name share one row. Without a logo, the name is
            // added on its own between blank lines.
            if (mInvoice.getBusinessLogo() != null) {
                //Create a table with two columns
                PdfPTable header = new PdfPTable(2);
                header.setWidthPercentage(100f);
                int headerwidths[] = {1, 3};
                // Relative widths 1:3 give the logo a quarter of the page width and the business
                // name three quarters.
                header.setWidths(headerwidths);

                // Get logo from byte array
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The Bitmap is re-encoded as PNG bytes because iText's Image.getInstance takes
                // encoded image data, not an Android Bitmap. PNG is lossless, so the quality value
                // of 100 has no effect.
                mInvoice.getBusinessLogo().compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image logo = Image.getInstance(stream.toByteArray());

                logo.setAlignment(Image.LEFT);
                PdfPCell imageCell = new PdfPCell();
                imageCell.addElement(logo);
                imageCell.setBorder(Rectangle.NO_BORDER);
                header.addCell(imageCell);

                // Company Name
                Chunk headerCompanyName = new Chunk(mInvoice.getBusinessName(), HeaderFontBold);
                Paragraph companyParagraph = new Paragraph(headerCompanyName);
                // A leading of 0 plus 2 times the font size gives the 30-pt name 60 pt of line
                // height, which matches the taller logo cell more closely.
                companyParagraph.setLeading(0, 2);
                PdfPCell nameCell = new PdfPCell();
                nameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                nameCell.addElement(companyParagraph);
                nameCell.setPaddingLeft(10);
                nameCell.setBorder(Rectangle.NO_BORDER);
                header.addCell(nameCell);

                document.add(header);

            } else {
                //Company name
                document.add(new Phrase("\n"));

                Chunk c = new Chunk(mInvoice.getBusinessName(), HeaderFontBold);
                Paragraph companyParagraph = new Paragraph(c);
                companyParagraph.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(companyParagraph);
                document.add(new Phrase("\n"));
            }

            // Invoice date & num
            PdfPTable datePdfPTable = new PdfPTable(4);
            datePdfPTable.setWidthPercentage(100f);
            // The widths 1:2:1:2 sum to 6. Each label therefore gets one sixth of the width and
            // each value one third.
            int dateColumnWidth[] = {1, 2, 1, 2};
            datePdfPTable.setWidths(dateColumnWidth);

            Chunk dateText = new Chunk("Date : ", BoldFont);
            Paragraph pTitle1 = new Paragraph(dateText);
            pTitle1.setLeading(0, 1);
            pTitle1.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell title1 = new PdfPCell();
            title1.addElement(pTitle1);
            title1.setBorder(Rectangle.NO_BORDER);
            datePdfPTable.addCell(title1);

            Chunk dateValueText = new Chunk(mInvoice.getInvoiceDateFormatted(), normalFont);
            Paragraph pTitle2 = new Paragraph(dateValueText);
            pTitle2.setLeading(0, 1);
            pTitle2.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell title2 = new PdfPCell();
            title2.addElement(pTitle2);
            title2.setBorder(Rectangle.NO_BORDER);
            datePdfPTable.addCell(title2);

            Chunk numberText = new Chunk("Invoice# ", BoldFont);
            Paragraph pTitle3 = new Paragraph(numberText);
            pTitle3.setLeading(0, 1);
            pTitle3.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell title3 = new PdfPCell();
            title3.addElement(pTitle3);
            title3.setBorder(Rectangle.NO_BORDER);
            // No-wrap keeps "Invoice#" on one line even though its one-sixth column may be
            // narrower than the bold 24-pt text.
            title3.setNoWrap(true);
            datePdfPTable.addCell(title3);

            Chunk numberValueText = new Chunk(String.valueOf(mInvoice.getInvoiceNumber()), normalFont);
            Paragraph pTitle4 = new Paragraph(numberValueText);
            pTitle4.setLeading(0, 1);
            pTitle4.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell title4 = new PdfPCell();
            title4.addElement(pTitle4);
            // The left padding pushes the number clear of the no-wrap label, which can overflow
            // into this cell.
            title4.setPaddingLeft(40);
            title4.setBorder(Rectangle.NO_BORDER);
            datePdfPTable.addCell(title4);

            document.add(datePdfPTable);

            // Bill to or customer details
            PdfPTable billToPTable = new PdfPTable(2);
            billToPTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            billToPTable.setWidthPercentage(100f);
            int billToColumnWidth[] = {1, 3};
            billToPTable.setWidths(billToColumnWidth);

            Chunk billToText = new Chunk("Bill To : ", BoldFont);
            Paragraph pBillToTitle1 = new Paragraph(billToText);
            pBillToTitle1.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell billToCell1 = new PdfPCell();
            billToCell1.addElement(pBillToTitle1);
            billToCell1.setBorder(Rectangle.NO_BORDER);
            billToPTable.addCell(billToCell1);

            Chunk billToValueText = new Chunk(mInvoice.getCustomerName(), normalFont);
            Paragraph pBillToTitle2 = new Paragraph(billToValueText);
            pBillToTitle2.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell billToCell2 = new PdfPCell();
            billToCell2.addElement(pBillToTitle2);
            billToCell2.setBorder(Rectangle.NO_BORDER);
            billToPTable.addCell(billToCell2);

            document.add(billToPTable);

            document.add(new Phrase("\n"));

            // The header row and every item row are separate tables that all use the same 1:2:1
            // widths. This keeps the serial, particulars and amount columns aligned down the page.
            PdfPTable itemsPTable = new PdfPTable(3);
            itemsPTable.setWidthPercentage(100f);
            int itemsColumnWidth[] = {1, 2, 1};
            itemsPTable.setWidths(itemsColumnWidth);

            Chunk itemSrTitleText = new Chunk("Sr.", BoldFont);
            Paragraph pitemTitle1 = new Paragraph(itemSrTitleText);
            pitemTitle1.setLeading(0, 1);
            pitemTitle1.setAlignment(Paragraph.ALIGN_LEFT);
            PdfPCell titleItem1 = new PdfPCell();
            titleItem1.addElement(pitemTitle1);
            titleItem1.setBorder(Rectangle.NO_BORDER);
            itemsPTable.addCell(titleItem1);

            Chunk itemServiceTitleText = new Chunk("Particulars", BoldFont);
            Paragraph pitemTitle2 = new Paragraph(itemServiceTitleText);
            pitemTitle2.setLeading(0, 1);
            pitemTitle2.setAlignment(Paragraph.ALIGN_CENTER);
            PdfPCell titleItem2 = new PdfPCell();
            titleItem2.addElement(pitemTitle2);
            titleItem2.setBorder(Rectangle.NO_BORDER);
            itemsPTable.addCell(titleItem2);

            Chunk itemAmountText = new Chunk("Amount(" + mCurrency + ")", BoldFont);
            Paragraph pitemTitle3 = new Paragraph(itemAmountText);
            pitemTitle3.setLeading(0, 1);
            pitemTitle3.setAlignment(Paragraph.ALIGN_RIGHT);
            PdfPCell titleItem3 = new PdfPCell();
            titleItem3.addElement(pitemTitle3);
            titleItem3.setBorder(Rectangle.NO_BORDER);
            itemsPTable.addCell(titleItem3);

            document.add(itemsPTable);
            document.add(new Phrase("\n"));

            // Adding all items here
            for (int i = 0; i < mInvoice.getInvoiceItemsList().size(); i++) {

                InvoiceItem invoiceItem = mInvoice.getInvoiceItemsList().get(i);
                PdfPTable invoiceItemsValuesPTable = new PdfPTable(3);
                invoiceItemsValuesPTable.setWidthPercentage(100f);

                int invoiceItemsValuesColumnWidth[] = {1, 2, 1};
                invoiceItemsValuesPTable.setWidths(invoiceItemsValuesColumnWidth);

                // The serial number comes from the item itself, not from the loop index, so it
                // shows whatever numbering the model holds.
                Chunk itemSrValueText = new Chunk(String.valueOf(invoiceItem.getSerialIndex()), normalFont);
                Paragraph pitemValueTitle1 = new Paragraph(itemSrValueText);
                pitemValueTitle1.setLeading(0, 1);
                pitemValueTitle1.setAlignment(Paragraph.ALIGN_LEFT);
                PdfPCell valueItem1 = new PdfPCell();
                valueItem1.addElement(pitemValueTitle1);
                valueItem1.setBorder(Rectangle.NO_BORDER);
                invoiceItemsValuesPTable.addCell(valueItem1);

                Chunk itemServiceValueText = new Chunk(invoiceItem.getItemName(), normalFont);
                Paragraph pitemValueTitle2 = new Paragraph(itemServiceValueText);
                pitemValueTitle2.setLeading(0, 1);
                pitemValueTitle2.setAlignment(Paragraph.ALIGN_CENTER);
                PdfPCell valueItem2 = new PdfPCell();
                valueItem2.addElement(pitemValueTitle2);
                valueItem2.setBorder(Rectangle.NO_BORDER);
                invoiceItemsValuesPTable.addCell(valueItem2);

                Chunk itemAmountValueText = new Chunk(invoiceItem.getAmount(), normalFont);
                Paragraph pitemValueTitle3 = new Paragraph(itemAmountValueText);
                pitemValueTitle3.setLeading(0, 1);
                pitemValueTitle3.setAlignment(Paragraph.ALIGN_RIGHT);
                PdfPCell valueItem3 = new PdfPCell();
                valueItem3.addElement(pitemValueTitle3);
                valueItem3.setBorder(Rectangle.NO_BORDER);
                invoiceItemsValuesPTable.addCell(valueItem3);

                document.add(invoiceItemsValuesPTable);
            }

            // This 2-pt black rule is added twice: here under the items, and again under the
            // discount and tax lines.
            LineSeparator line = new LineSeparator();
            line.setLineColor(BaseColor.BLACK);
            line.setLineWidth(2);
            document.add(new Chunk(line));

            document.add(new Phrase("\n\n"));

            Chunk subTotalText = new Chunk("Subtotal : " + mCurrency + " " + mInvoice.getSubTotal(), BoldFont);
            Paragraph pSubTotal = new Paragraph(subTotalText);
            pSubTotal.setLeading(0, 1);
            pSubTotal.setAlignment(Paragraph.ALIGN_RIGHT);
            document.add(pSubTotal);

            document.add(new Phrase("\n"));

            // Discount text that is not a number leaves the amount at 0. Any value of 0 or less
            // hides the discount line entirely.
            double discountAmount = 0;
            try {
                discountAmount = Double.parseDouble(mInvoice.getDiscountAmount());
            } catch (NumberFormatException e) {
                //Not a double
            }

            if (discountAmount > 0) {
                String discountText = "Discount";

                // Type 1 treats the stored amount as a percentage and shows the computed figure
                // beside it. For example, "10" is shown as "Discount (10%) : $ " plus
                // getActualDiscountToShow(). Any other type prints the stored amount directly as
                // money.
                if (mInvoice.getDiscountType() == 1)
                    discountText += " (" + mInvoice.getDiscountAmount() + "%) : " +
                            mCurrency + " " + mInvoice.getActualDiscountToShow();
                else
                    discountText += " : " + mCurrency + " " + mInvoice.getDiscountAmount();

                Chunk discountTextChunk = new Chunk(discountText, normalFont);
                Paragraph pDiscountText = new Paragraph(discountTextChunk);
                pDiscountText.setLeading(0, 1);
                pDiscountText.setAlignment(Paragraph.ALIGN_RIGHT);
                document.add(pDiscountText);
            }

            // This follows the same rule as the discount: a tax amount that is not a number, or is
            // not positive, hides the tax line.
            double taxAmount = 0;
            try {
                taxAmount = Double.parseDouble(mInvoice.getTaxAmount());
            } catch (NumberFormatException e) {
                //Not a double
            }

            if (taxAmount > 0) {

                // An empty tax label is replaced with "Tax" on the Invoice object itself, so the
                // caller's model is changed too. For example, with percent 5 and amount "2.50" the
                // line reads "Tax (5%) : $ 2.50".
                if (mInvoice.getTaxType().length() == 0)
                    mInvoice.setTaxType("Tax");

                String taxText = mInvoice.getTaxType() + " (" + mInvoice.getTaxPercent() + "%) : " +
                        mCurrency + " " + mInvoice.getTaxAmount();

                Chunk taxTextChunk = new Chunk(taxText, normalFont);
                Paragraph pTaxText = new Paragraph(taxTextChunk);
                pTaxText.setLeading(0, 1);
                pTaxText.setAlignment(Paragraph.ALIGN_RIGHT);
                document.add(pTaxText);
            }

            document.add(new Chunk(line));

            document.add(new Phrase("\n\n"));

            String invoiceTotalText = "INVOICE TOTAL : " + mCurrency + " " + mInvoice.getInvoiceTotal();
            Chunk invoiceTotalChunk = new Chunk(invoiceTotalText, HeaderFontBold);
            Paragraph pInvoiceTotal = new Paragraph(invoiceTotalChunk);
            pInvoiceTotal.setLeading(0, 1);
            pInvoiceTotal.setAlignment(Paragraph.ALIGN_RIGHT);
            document.add(pInvoiceTotal);

            document.add(new Phrase("\n"));

            Chunk invoiceTotalWordsChunk = new Chunk(mInvoice.getInvoiceTotalInWords(), normalFont);
            Paragraph pInvoiceTotalWords = new Paragraph(invoiceTotalWordsChunk);
            pInvoiceTotalWords.setLeading(0, 1);
            pInvoiceTotalWords.setAlignment(Paragraph.ALIGN_RIGHT);
            document.add(pInvoiceTotalWords);

            document.add(new Phrase("\n"));

            LineSeparator lineSeparatorBottom = new LineSeparator();
            lineSeparatorBottom.setLineColor(BaseColor.BLUE);
            lineSeparatorBottom.setLineWidth(20);
            document.add(new Chunk(lineSeparatorBottom));

            // Closing the document flushes and finalizes the PDF; if an exception is thrown before
            // this point, the stream is closed and the incomplete file is removed.
            document.close();
        } catch (IOException | DocumentException e) {
            // The error text is kept for the listener. Its non-empty length also tells the finally
            // block to delete the partial file.
            mException = e.toString();
        } finally {
            // The stream is closed on both success and failure. A failure while closing is ignored
            // and does not change mException.
            if (FOS != null) {
                try {
                    FOS.close();
                } catch (IOException ignored) {
                }
            }
            if (mException.length() > 0 && mFinalPdfFile != null) {
                mFinalPdfFile.delete();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // onPostExecute runs on the main thread, so the listener can update the UI directly. An
        // empty errorString means the file at pdfFilePath was written successfully.
        mGenerateInvoiceListener.onInvoiceResponse(mException, mFinalPdfFile);
    }


    /**
     * onEndPage is called for every page as it is finished, so both lines appear on every page of
     * the invoice.
     */
    private class MyFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            Phrase footer = new Phrase("Powered by BookTime", ffont);
            Phrase terms = new Phrase(mInvoice.getTermsAndConditions(), ffont);

            // The x value is half the content width plus the left margin, which is the centre of
            // the text area. On A4 with 36-pt margins, that is (559 − 36) / 2 + 36 = 297.5. The
            // first line sits 10 pt above the top margin and the terms sit 10 pt below the bottom
            // margin.
            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                    footer,
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.top() + 10, 0);

            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                    terms,
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }

    }

    /**
     * The single result callback. It receives the error text, or an empty string on success, and
     * the output File.
     */
    public interface GenerateInvoiceListener {
        void onInvoiceResponse(String errorString, File pdfFilePath);
    }
}
