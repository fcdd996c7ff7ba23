/*
 * Builds the check-in report as an .xls file with the jxl library in two passes over the same
 * file. initExcel must run first: it creates the workbook, writes the header into the sheet at
 * index 0 and writes it to disk. writeDataToExcel then reopens that file, makes a writable copy
 * over the same path and fills the data rows under the header. Both methods log every failure and
 * return normally, so a caller cannot tell whether the file was written.
 */
package com.jalsatix.gulidaka.system.utils;

import android.content.Context;

import com.jalsatix.gulidaka.system.student.me.CalendarTaskResultItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes the check-in report as an .xls file: initExcel makes the file with its header row,
 * writeDataToExcel then adds one row per day.
 */
public class ExcelUtils {

    private static final String TAG = "ExcelUtils";
    /**
     * This name is only used when the sheet is created; writeDataToExcel finds the sheet by index
     * 0, not by name.
     */
    private static final String SHEET_NAME = "打卡记录";

    /**
     * Creates (or overwrites) the file at path with one sheet holding the header row.
     */
    public static void initExcel(String path, String[] colNames) {
        // Stays null when createWorkbook throws, so close in the finally block skips it.
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(path));
            WritableSheet sheet = workbook.createSheet(SHEET_NAME, 0);
            for (int col = 0; col < colNames.length; col++) {
                sheet.addCell(new Label(col, 0, colNames[col]));
            }
            // The added cells reach the file only here; a cell added after write would not be
            // saved.
            workbook.write();
        } catch (IOException e) {
            LogUtils.e(TAG, "failed to create excel: " + path, e);
        } catch (WriteException e) {
            LogUtils.e(TAG, "failed to write excel header: " + path, e);
        } finally {
            close(workbook);
        }
    }

    /**
     * Adds one row per item below the header: date, minutes, self score and teacher score (in points,
     * from the server's half stars), teacher comment, student comment and rank.
     */
    public static void writeDataToExcel(Context context, String path, List<CalendarTaskResultItem> list) {
        Workbook oldWorkbook = null;
        WritableWorkbook workbook = null;
        try {
            File file = new File(path);
            // A missing file raises an IOException and an unreadable one a BiffException; both are
            // logged and no rows are written.
            oldWorkbook = Workbook.getWorkbook(file);
            // The writable copy is written back to the same file, so the finally block closes the
            // copy first and then the read-only original.
            workbook = Workbook.createWorkbook(file, oldWorkbook);
            WritableSheet sheet = workbook.getSheet(0);
            for (int i = 0; i < list.size(); i++) {
                CalendarTaskResultItem item = list.get(i);
                // Row 0 holds the header, so list item i goes to row i + 1; the third item (i = 2)
                // lands on row 3.
                int row = i + 1;
                sheet.addCell(new Label(0, row, item.getFinish_date()));
                sheet.addCell(new Number(1, row, item.getTotal_minutes()));
                // The server counts half stars, so a self score of 7 is written as 3.5 points;
                // column 3 uses the same scale.
                sheet.addCell(new Number(2, row, item.getSelf_score() * 0.5));
                sheet.addCell(new Number(3, row, item.getTeacher_score() * 0.5));
                sheet.addCell(new Label(4, row, item.getTeacher_comment()));
                sheet.addCell(new Label(5, row, item.getStudent_comments()));
                // These seven column positions must match the order of colNames passed to
                // initExcel.
                sheet.addCell(new Number(6, row, item.getRank()));
            }
            workbook.write();
        } catch (IOException e) {
            LogUtils.e(TAG, "failed to write excel: " + path, e);
        } catch (BiffException e) {
            LogUtils.e(TAG, "failed to read excel: " + path, e);
        } catch (WriteException e) {
            LogUtils.e(TAG, "failed to write excel rows: " + path, e);
        } finally {
            close(workbook);
            if (oldWorkbook != null) {
                oldWorkbook.close();
            }
        }
    }

    /**
     * WritableWorkbook.close throws both checked exceptions; logging both keeps the finally blocks
     * from throwing.
     */
    private static void close(WritableWorkbook workbook) {
        if (workbook == null) {
            return;
        }
        try {
            workbook.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "failed to close excel", e);
        } catch (WriteException e) {
            LogUtils.e(TAG, "failed to close excel", e);
        }
    }
}
