/*
 * Writes a report model to an Excel .xls workbook with one sheet per page. work walks the report's
 * pages and hands each page that has data, and every Venn page, to addSheetIfNotEmpty. It can also
 * append the parameters page, then streams the finished workbook to the chosen file.
 * addSheetIfNotEmpty lays out each sheet as title, subtitle, a blank row, bold column names and
 * data rows, and turns numeric-looking text into numeric cells. For Venn pages it also renders the
 * diagram as a PNG picture below the data. Parameter validation rejects file names not ending in
 * .xls.
 */
package compid.report.exporters;

import compid.report.ReportPageModel;
import compid.report.VennReportPageModel;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.aavalla.utils.general.CastHelper;
import net.aavalla.utils.gui.twovenn.VennCreator;
import net.aavalla.utils.gui.twovenn.VennDrawData;
import net.aavalla.utils.gui.twovenn.VennParameters;
import net.aavalla.utils.jobpool.JobPriority;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.OutputFile;
import net.aavalla.utils.jobpool.parameters.validators.OutputFileValidator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.util.WorkbookUtil;

public class ExcelExporter extends Exporter
{

    public class ExcelExporterParams extends ExporterParams
    {
        @FieldAnnotations(name = "Output file", description = "File in Excel (.xls) format",
                validator = OutputFileValidator.class)
        private OutputFile outputFile = null;

        public ExcelExporterParams()
        {
            setDescription("Exports report to an Excel workbook. <br/>Each page will appear "
                    + "as a sheet.");
        }

        @Override
        public synchronized String validateFieldRelations()
        {
            // The check ignores case, so "out.XLS" passes while "out.xlsx" is rejected before the
            // base class validations run.
            if (!outputFile.getName().toLowerCase().endsWith(".xls"))
                return "File name extension must be .xls";
            return super.validateFieldRelations();
        }
    }

    public ExcelExporter()
    {
        setName("Report exporter (Excel)");
        setPriority(JobPriority.IMMEDIATE);
    }

    @Override
    protected ExcelExporterParams getNonfinalEditableParameters()
    {
        return new ExcelExporterParams();
    }

    @Override
    protected Object work(ExporterParams params)
    {
        try
        {
            ExcelExporterParams p = (ExcelExporterParams) params;
            // All sheets are built in memory; nothing reaches disk until the whole workbook is
            // written at the end.
            HSSFWorkbook wb = new HSSFWorkbook();
            int sno = 1;
            // A page is exported when it has at least one row and one column, or when it is a Venn
            // page even with an empty table, because its diagram is drawn from its Venn parameters
            // rather than from the table.
            for (ReportPageModel rep : p.getReportModel())
                if ((rep.getColumnCount() > 0 && rep.getRowCount() > 0) || rep instanceof VennReportPageModel)
                {
                    addSheetIfNotEmpty(wb, rep, rep.getTitle());
                    sno++;
                }
            // The parameters page gets the fixed sheet name "Parameters", while its title cell
            // still comes from the page's own title.
            if (p.getIncludeParameters())
            {
                addSheetIfNotEmpty(wb, p.getReportModel().getParametersAsPage(),
                        "Parameters");
                sno++;
            }
            // try-with-resources closes the file stream even when the workbook write throws.
            try (java.io.BufferedOutputStream out =
                    new java.io.BufferedOutputStream(new java.io.FileOutputStream(p.outputFile)))
            {
                wb.write(out);
            }
            return "Report exported successfully.";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private void addSheetIfNotEmpty(HSSFWorkbook wb, ReportPageModel rep, String sheetName)
    {
        // Sheet names must be unique in a workbook; if the sanitised title is already taken, the
        // current sheet count plus one is prefixed, e.g. a page titled "Summary" added while two
        // sheets, one named "Summary", exist becomes "3 Summary".
        String safeName = WorkbookUtil.createSafeSheetName(sheetName);
        HSSFSheet s = wb.createSheet(wb.getSheetIndex(safeName) < 0 ? safeName
                : WorkbookUtil.createSafeSheetName(wb.getNumberOfSheets() + 1 + " " + sheetName));
        System.out.println("DEBUG: Excel Export: creating sheet " + sheetName);
        HSSFRow r = null;
        int rowNum = 0;
        int cellNum = 0;
        HSSFCell c = null;
        // Two styles are created for each sheet: bold for titles and column names, plain for data
        // cells.
        HSSFCellStyle csBold = wb.createCellStyle();
        HSSFCellStyle csNormal = wb.createCellStyle();
        HSSFFont fontBold = wb.createFont();
        HSSFFont fontNormal = wb.createFont();
        fontBold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        csBold.setFont(fontBold);
        csNormal.setFont(fontNormal);
        // Rows 0 and 1 hold the page title and subtitle in bold in column A; row 2 is created
        // empty as a spacer.
        r = s.createRow(rowNum++);
        c = r.createCell(cellNum);
        c.setCellValue(new HSSFRichTextString(rep.getTitle()));
        c.setCellStyle(csBold);
        r = s.createRow(rowNum++);
        c = r.createCell(cellNum);
        c.setCellValue(new HSSFRichTextString(rep.getSubTitle()));
        c.setCellStyle(csBold);
        r = s.createRow(rowNum++);
        // column names
        cellNum = 0;
        // Column names go on row 3, one bold cell per model column, so data starts on row 4.
        r = s.createRow(rowNum++);
        for (int i = 0; i < rep.getColumnCount(); i++)
        {
            String colName = rep.getColumnName(i);
            c = r.createCell(cellNum++);
            c.setCellValue(new HSSFRichTextString(colName));
            c.setCellStyle(csBold);
        }
        // page data rows
        for (int dataRow = 0; dataRow < rep.getRowCount() && rowNum < 65536; dataRow++)
        {
            // The loop condition also stops once rowNum reaches 65536, the .xls row limit, so
            // model rows past that point are left out of the sheet.
            r = s.createRow(rowNum++);
            cellNum = 0;
            for (int dataCell = 0; dataCell < rep.getColumnCount(); dataCell++)
            {
                c = r.createCell(cellNum++);
                String str;
                // Null values become empty text cells; other values use their toString text.
                if (rep.getValueAt(dataRow, dataCell) == null)
                {
                    str = "";
                }
                else
                {
                    str = rep.getValueAt(dataRow, dataCell).toString();
                    // Text longer than 16000 characters is cut to its first 15997 characters plus
                    // "...", exactly 16000 in all.
                    if (str.length() > 16000)
                        str = str.substring(0, 15997) + "...";
                }
                // Strings CastHelper reports as numerical are stored as numbers so Excel can
                // compute with them: integer strings go through Integer.parseInt, others through
                // Double.parseDouble; all other text is stored as rich text.
                if (CastHelper.isNumerical(str))
                {
                    if (CastHelper.isInteger(str))
                        c.setCellValue(Integer.parseInt(str));
                    else
                        c.setCellValue(Double.parseDouble(str));
                }
                else
                    c.setCellValue(new HSSFRichTextString(str));
                c.setCellStyle(csNormal);
            }
        }
        // venn diagram
        if (rep instanceof VennReportPageModel)
        {
            VennReportPageModel vRep = (VennReportPageModel) rep;
            // An IOException while encoding or adding the image is caught here, and the sheet then
            // keeps its table without a picture.
            try
            {
                // Drawing works on a clone of the page's Venn parameters, not on the object the
                // page returns.
                VennParameters vp = vRep.getVennParameters().clone();
                VennDrawData dData = VennCreator
                        .calculateVennDrawData(vp, 400, 600);
                BufferedImage im = VennCreator.createVennImage(vp, dData,
                        true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(im, "png", baos);
                // The image is encoded as PNG in memory and added to the workbook's picture store;
                // the returned index ties the drawing's picture to it.
                int picIdx = wb.addPicture(baos.toByteArray(),
                        HSSFWorkbook.PICTURE_TYPE_PNG);
                baos.close();
                CreationHelper helper = wb.getCreationHelper();
                Drawing drawing = s.createDrawingPatriarch();
                ClientAnchor anchor = helper.createClientAnchor();
                anchor.setCol1(1);
                // The picture's top-left corner sits at column B, two rows below the next free
                // row: with 10 data rows rowNum is 14, so the image starts at zero-based row 16.
                // resize then gives it the image's own size.
                anchor.setRow1(rowNum + 2);
                Picture pict = drawing.createPicture(anchor, picIdx);
                pict.resize();
            }
            catch (IOException ex)
            {

            }
        }
    }

}
