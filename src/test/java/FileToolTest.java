/*
 * Checks that FileTool gets the same counts from CSV and XLSX input and rejects a wheel file whose
 * series differ in length. The static writers build the input files from the shared ROWS table in
 * JUnit's temporary directory, and GuiTest uses them too. counts picks the reader by file
 * extension and returns the result of calculation.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolTest {

    // Zwei Tiere an zwei Tagen. A am 01.12.: erster Eintrag kein Wechsel, 10:20 zählt (10-11 Uhr),
    // gleiche Antenne und "Out" zählen nicht, 14:00:00 zählt noch zu 13-14 Uhr.
    static final String[][] ROWS = {
        { "01.12.2018", "10:00:00", "1", "In", "A" },
        { "01.12.2018", "10:20:00", "2", "In", "A" },
        { "01.12.2018", "10:30:00", "2", "In", "A" },
        { "01.12.2018", "13:00:00", "3", "Out", "A" },
        { "01.12.2018", "14:00:00", "3", "In", "A" },
        { "01.12.2018", "23:30:00", "4", "In", "B" },
        { "02.12.2018", "00:30:00", "1", "In", "A" },
        { "02.12.2018", "05:10:00", "2", "In", "A" },
        { "02.12.2018", "23:10:00", "5", "In", "B" },
        { "02.12.2018", "23:50:00", "6", "In", "B" } };

    /**
     * JUnit gives each test a fresh directory, so the fixed names cage.csv, cage.xlsx and
     * wheel.csv never clash between tests.
     */
    @TempDir
    Path dir;

    static File writeCsv(Path dir) throws IOException {
        // The file has one line before the header row, then one semicolon-separated line per entry
        // of ROWS.
        StringBuilder csv = new StringBuilder("TrafficCage Export;;\nDate;Time;Antenna;Enter;Animal\n");
        for (String[] r : ROWS) {
            csv.append(String.join(";", r)).append('\n');
        }
        return Files.writeString(dir.resolve("cage.csv"), csv).toFile();
    }

    // Daten als Datumszellen; die Uhrzeit 10:20:00 als Zeitzelle, alle anderen als Text
    static File writeXlsx(Path dir, boolean preamble) throws IOException {
        File f = dir.resolve("cage.xlsx").toFile();
        // Try-with-resources closes the stream and the workbook after write, so the file is
        // complete when the method returns.
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
            XSSFSheet sheet = wb.createSheet();
            CellStyle dateStyle = wb.createCellStyle();
            dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy"));
            CellStyle timeStyle = wb.createCellStyle();
            timeStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("hh:mm:ss"));
            int r = 0;
            if (preamble) {
                sheet.createRow(r++).createCell(0).setCellValue("TrafficCage Export");
            }
            Row header = sheet.createRow(r++);
            String[] names = { "Date", "Time", "Antenna", "Enter", "Animal" };
            for (int c = 0; c < names.length; c++) {
                header.createCell(c).setCellValue(names[c]);
            }
            for (String[] v : ROWS) {
                Row row = sheet.createRow(r);
                LocalDate d = LocalDate.parse(v[0], DateTimeFormatter.ofPattern("dd.MM.yyyy"));
                // Date cells hold midnight in the system default zone, so the calendar day read
                // back in the same zone matches the text in ROWS.
                row.createCell(0).setCellValue(Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant()));
                row.getCell(0).setCellStyle(dateStyle);
                // Data follows the header directly, so header row + 2 is the second entry, ROWS[1]
                // at 10:20:00, with or without the preamble. It is stored as a fraction of a day:
                // 37200 s / 86400 = 0.4305...
                if (r == header.getRowNum() + 2) {
                    row.createCell(1).setCellValue(LocalTime.parse(v[1]).toSecondOfDay() / 86400.0);
                    row.getCell(1).setCellStyle(timeStyle);
                } else {
                    row.createCell(1).setCellValue(v[1]);
                }
                // Antenna is written as a numeric cell while the other columns are text, so equal
                // counts also cover a numeric antenna cell.
                row.createCell(2).setCellValue(Integer.parseInt(v[2]));
                row.createCell(3).setCellValue(v[3]);
                row.createCell(4).setCellValue(v[4]);
                r++;
            }
            wb.write(out);
        }
        return f;
    }

    /**
     * maxLen holds the MaxLen values after the label: "0,5;1,5" gives two values, matching the two
     * timestamps, while "0,5" gives only one. All numbers use a decimal comma.
     */
    static File writeWheelCsv(Path dir, String maxLen) throws IOException {
        // Zwei Wheel-Zeilen in derselben Stunde, in denen A eine Minute vorher an Antenne 1 bzw. 2 war
        return Files.writeString(dir.resolve("wheel.csv"), "RW1;Parameter;01.12.2018 10:01;01.12.2018 10:21\n"
                + "RW1;Right;3;5\nRW1;Left;1;1\nRW1;SumR+L;4;6\nRW1;SumTime;1,5;2,5\nRW1;SumRuns;1;2\n"
                + "RW1;MaxSpeed;2,0;4,0\nRW1;AvgSpeed;1,0;3,0\nRW1;MaxLen;" + maxLen + "\n").toFile();
    }

    /**
     * Reads with the reader that matches the extension, then calls calculation on the same
     * instance.
     */
    static Map<String, Map<LocalDate, int[]>> counts(File f) {
        FileTool ft = new FileTool(f.getPath());
        if (f.getName().endsWith(".csv")) {
            ft.readCSV();
        } else {
            ft.readXLSX();
        }
        return ft.calculation();
    }

    @Test
    void xlsxWithHeaderOnFirstRowCountsLikeCsv() throws IOException {
        Map<String, Map<LocalDate, int[]>> csv = counts(writeCsv(dir));
        Map<String, Map<LocalDate, int[]>> xlsx = counts(writeXlsx(dir, false));
        assertEquals(csv.keySet(), xlsx.keySet());
        for (String animal : csv.keySet()) {
            assertEquals(csv.get(animal).keySet(), xlsx.get(animal).keySet());
            for (LocalDate day : csv.get(animal).keySet()) {
                assertArrayEquals(csv.get(animal).get(day), xlsx.get(animal).get(day));
            }
        }
        // The equality checks would also pass if both readers returned nothing, so the total for A
        // on 01.12.2018 is pinned to 2 (10:20 and 14:00). That total includes the row stored as a
        // time cell.
        assertEquals(2, xlsx.get("A").get(LocalDate.of(2018, 12, 1))[0]);
    }

    @Test
    void wheelSeriesOfOtherLengthIsRejected() throws IOException {
        FileTool ft = new FileTool(writeCsv(dir).getPath());
        ft.readCSV();
        String wheel = writeWheelCsv(dir, "0,5").getPath();     // MaxLen ein Wert zu wenig
        // The wheel file is read after the main file on the same instance, and the
        // RuntimeException must carry exactly the German message below.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ft.readWheelCSV(wheel));
        assertEquals("Ein Fehler beim Dateneinlesen (Die Groessen der ArrayLists stimmen nicht ueberein).", e.getMessage());
    }
}
