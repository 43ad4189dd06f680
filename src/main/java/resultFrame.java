/*
 * Builds a window of tables from the per-animal results: the field-change map becomes one row per
 * animal and day, and if wheel data is passed, a second table with one row per animal and hour is
 * shown on a tab beside it. Both tables get their font and row height from createTable, which uses
 * GUI.fntSize. Rows follow the iteration order of the maps passed in.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Ergebnisfenster, das "Run" öffnet: Feldwechsel aus FileTool.calculation() und, falls eine
// Wheel-Datei gewählt wurde, die Wheel-Werte aus FileTool.wheelcalc()
public class resultFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * These shared formatters serve the day column and the wheel hour column; DateTimeFormatter is
     * immutable, so one static instance serves every window.
     */
    private static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter STUNDE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    /**
     * Each int[] in data needs at least 25 entries and each BigDecimal[] in wheeldata needs at
     * least 8, or the copy steps below throw. A null wheeldata selects the single-table layout.
     */
    public resultFrame(Map<String,Map<LocalDate,int[]>> data, Map<String,Map<LocalDateTime,BigDecimal[]>> wheeldata) {

        setTitle("TrafficCage - Ergebnis");
        setIconImage(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("icon/icon_maus.png")));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);  // Schließt nur dieses Fenster, das Hauptfenster bleibt offen

        // Feldwechsel: eine Zeile je Tier und Tag mit Tagessumme (Index 0) und den 24 Stunden (Index 1 = 0-1 Uhr)
        String[] spalten = new String[27];
        spalten[0] = "Tier";
        spalten[1] = "Datum";
        spalten[2] = "Gesamt";
        // Fills headers 3 to 26: std 0 gives "0-1 Uhr" in column 3 and std 23 gives "23-24 Uhr" in
        // column 26, hence 3 + 24 = 27 slots.
        for (int std = 0; std < 24; std++) {
            spalten[std + 3] = std + "-" + (std + 1) + " Uhr";
        }
        DefaultTableModel feldModel = new DefaultTableModel(spalten, 0);
        for (Map.Entry<String,Map<LocalDate,int[]>> tier : data.entrySet()) {
            for (Map.Entry<LocalDate,int[]> tag : tier.getValue().entrySet()) {
                Object[] zeile = new Object[27];
                zeile[0] = tier.getKey();
                zeile[1] = tag.getKey().format(DATUM);
                // Array index i goes to column i + 2: index 0 (the day total) lands under
                // "Gesamt", index 1 under "0-1 Uhr" and index 24 under "23-24 Uhr".
                for (int i = 0; i < 25; i++) {
                    zeile[i + 2] = tag.getValue()[i];
                }
                feldModel.addRow(zeile);
            }
        }
        JScrollPane feldPane = new JScrollPane(createTable(feldModel));

        if (wheeldata == null) {    // Keine Wheel-Datei gewählt
            getContentPane().add(feldPane);
        } else {
            // Wheel-Werte: eine Zeile je Tier und Stunde, in der Reihenfolge von wheelcalc
            DefaultTableModel wheelModel = new DefaultTableModel(new String[] { "Tier", "Stunde", "Right", "Left",
                    "SumR+L", "SumTime", "SumRuns", "MaxSpeed", "AvgSpeed", "MaxLen" }, 0);
            for (Map.Entry<String,Map<LocalDateTime,BigDecimal[]>> tier : wheeldata.entrySet()) {
                for (Map.Entry<LocalDateTime,BigDecimal[]> stunde : tier.getValue().entrySet()) {
                    Object[] zeile = new Object[10];
                    zeile[0] = tier.getKey();
                    zeile[1] = stunde.getKey().format(STUNDE);
                    // The eight values are copied in order into columns 2 to 9, so the array order
                    // must match the header order from Right to MaxLen.
                    System.arraycopy(stunde.getValue(), 0, zeile, 2, 8);
                    wheelModel.addRow(zeile);
                }
            }
            JTabbedPane tabs = new JTabbedPane();
            tabs.setFont(new Font("Arial", Font.PLAIN, GUI.fntSize));
            tabs.addTab("Feldwechsel", feldPane);
            tabs.addTab("RunningWheel", new JScrollPane(createTable(wheelModel)));
            getContentPane().add(tabs);
        }

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The window takes 70 % of the screen width and 50 % of its height, e.g. 1344 x 540 on a
        // 1920 x 1080 screen; the next line centres it on the screen.
        setSize((int) (dim.getWidth() * 0.7), (int) (dim.getHeight() * 0.5));
        setLocationRelativeTo(null);
    }

    private JTable createTable(DefaultTableModel model) {
        JTable table = new JTable(model);
        table.setFont(new Font("Arial", Font.PLAIN, GUI.fntSize));
        table.getTableHeader().setFont(new Font("Arial", Font.BOLD, GUI.fntSize));
        // Row height is the font size plus 6 pixels, e.g. 18 at size 12, so the text fits the row.
        table.setRowHeight(GUI.fntSize + 6);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);    // Viele Spalten: waagerecht scrollen statt stauchen
        return table;
    }
}
