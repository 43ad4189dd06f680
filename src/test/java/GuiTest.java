/*
 * Starts the application through GUI.main and drives its windows as a user would, then reads the
 * shown tables, labels and dialogs. Every component access goes through onEdt, which runs the work
 * on the Swing event thread and rethrows its exceptions on the test thread. waitFor repeats such a
 * check until it returns non-null. Clicks that open modal dialogs are posted with invokeLater, so
 * the test thread stays free to find the dialog. Input files come from FileToolTest's writers, and
 * close disposes every window after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Bedient das Hauptfenster wie ein Nutzer: Knöpfe, Dateidialog, Menü, Ergebnisfenster (unter xvfb-run)
class GuiTest {

    @TempDir
    Path dir;

    JFrame main;

    @BeforeEach
    void start() throws Exception {
        // GUI.fntSize is static and the spinner test changes it, so it is reset before each start
        // to keep sizes comparable.
        GUI.fntSize = 12;
        GUI.main(new String[0]);
        // The search checks isShowing as well as the title, since windows disposed by earlier
        // tests can still be listed by Window.getWindows.
        main = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().equals("TrafficCage - Auswertung")) {
                    return (JFrame) w;
                }
            }
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Result frames and dialogs are disposed here too, so later searches never see
                // them as showing.
                w.dispose();
            }
            return null;
        });
    }

    @Test
    void startShowsMainWindow() throws Exception {
        // A width above 0 means the icon image was actually loaded.
        assertTrue(new ImageIcon(main.getIconImage()).getIconWidth() > 0);
        assertEquals("Menü", main.getJMenuBar().getMenu(0).getText());
        assertEquals("Ansicht", main.getJMenuBar().getMenu(1).getText());
        assertEquals(1, buttons("Beenden").size());
        assertEquals(2, buttons("Durchsuchen...").size());
        // Before a main file is chosen, Run is disabled and the lower browse button, the one used
        // for the wheel file, is hidden.
        assertFalse(buttons("Run").get(0).isEnabled());
        assertFalse(buttons("Durchsuchen...").get(1).isVisible());
    }

    @Test
    void choosingMainFileChecksName() throws Exception {
        choose(0, Files.writeString(dir.resolve("notiz.txt"), "x").toFile());
        assertTrue(label("Sie haben keine gueltige Datei ausgewählt."));
        assertFalse(buttons("Run").get(0).isEnabled());

        choose(0, FileToolTest.writeCsv(dir));
        assertTrue(label("Sie haben folgende Datei ausgewählt: cage.csv"));
        assertTrue(buttons("Run").get(0).isEnabled());
        // A valid main file enables Run and shows the wheel browse button.
        assertTrue(buttons("Durchsuchen...").get(1).isVisible());
    }

    @Test
    void rejectedWheelFileRunsWithoutWheelData() throws Exception {
        choose(0, FileToolTest.writeCsv(dir));
        choose(1, FileToolTest.writeWheelCsv(dir, "0,5;1,5"));
        assertTrue(label("Sie haben folgende Wheel-Datei ausgewählt: wheel.csv"));
        // An invalid wheel file after a valid one must drop the wheel data, so Run yields only the
        // field-change table.
        choose(1, Files.writeString(dir.resolve("wheel.txt"), "x").toFile());
        assertTrue(label("Sie haben keine gueltige Wheel-Datei ausgewählt."));
        assertEquals(1, run().size());
    }

    @Test
    void csvRunShowsFieldChanges() throws Exception {
        choose(0, FileToolTest.writeCsv(dir));
        assertCounts(run().get(0));
    }

    @Test
    void xlsxRunShowsFieldChanges() throws Exception {
        choose(0, FileToolTest.writeXlsx(dir, true));
        assertCounts(run().get(0));
    }

    @Test
    void wheelRunSumsAndAveragesWithinHour() throws Exception {
        choose(0, FileToolTest.writeCsv(dir));
        choose(1, FileToolTest.writeWheelCsv(dir, "0,5;1,5"));
        List<JTable> tables = run();
        // Two tables mean the tabbed layout; the wheel table is second because find walks the tabs
        // in the order they were added.
        assertEquals(2, tables.size());
        JTable wheel = tables.get(1);
        // Both wheel records fall between 10:00 and 11:00 for A, so they merge into one row.
        assertEquals(1, wheel.getRowCount());
        assertEquals("A", wheel.getValueAt(0, 0));
        assertEquals("01.12.2018 10:00", wheel.getValueAt(0, 1));
        // compareTo is used instead of equals, since BigDecimal.equals also compares scale and
        // would tell 8 from 8.0.
        assertEquals(0, new BigDecimal(8).compareTo((BigDecimal) wheel.getValueAt(0, 2)));   // Right: 3 + 5
        assertEquals(0, new BigDecimal(3).compareTo((BigDecimal) wheel.getValueAt(0, 7)));   // MaxSpeed: (2 + 4) / 2
    }

    @Test
    void aboutShowsVersionAndIcon() throws Exception {
        JMenuItem ueber = onEdt(() -> main.getJMenuBar().getMenu(0).getItem(1));
        // invokeLater is used because the about dialog is modal and would block the calling thread
        // until it closes.
        SwingUtilities.invokeLater(ueber::doClick);
        JOptionPane pane = waitFor(() -> dialogContent(JOptionPane.class));
        assertTrue(onEdt(() -> pane.getMessage().toString().contains("Version 0.2")));
        assertEquals(50, (int) onEdt(() -> pane.getIcon().getIconWidth()));
    }

    @Test
    void fontSizeSpinnerScalesWindow() throws Exception {
        int width = main.getWidth();
        onEdt(() -> {
            // find searches the whole menu bar, including items held in menu popups.
            find(main.getJMenuBar(), JSpinner.class).get(0).setValue(20);
            return null;
        });
        assertEquals(20, buttons("Beenden").get(0).getFont().getSize());
        assertTrue(main.getWidth() > width);
    }

    // Tagessumme und Stunden (Spalte 3 = 0-1 Uhr) je Tier und Tag, wie in FileToolTest.ROWS angelegt
    static void assertCounts(JTable t) {
        assertEquals(4, t.getRowCount());
        // Rows are A 01.12, A 02.12, B 01.12, B 02.12. Each array starts with the day total,
        // followed by the columns that must hold 1. Column = hour + 3, so 13 is 10-11 Uhr and 16
        // is 13-14 Uhr.
        int[][] expected = { { 2, 13, 16 }, { 1, 8 }, { 0 }, { 1, 26 } };
        for (int row = 0; row < 4; row++) {
            assertEquals(row < 2 ? "A" : "B", t.getValueAt(row, 0));
            assertEquals(row % 2 == 0 ? "01.12.2018" : "02.12.2018", t.getValueAt(row, 1));
            assertEquals(expected[row][0], t.getValueAt(row, 2));
            // Every hour column not listed must be 0: for A on 02.12 only column 8 (05:10) counts
            // and 00:30 does not, and for B on 01.12 the single entry counts nothing.
            for (int col = 3; col < 27; col++) {
                final int c = col;
                boolean counted = Arrays.stream(expected[row]).skip(1).anyMatch(x -> x == c);
                // Cells hold boxed ints, so the expected 1 or 0 compare as Integer; the message
                // names the failing cell.
                assertEquals(counted ? 1 : 0, t.getValueAt(row, col), "Zeile " + row + ", Spalte " + col);
            }
        }
    }

    // Klickt den n-ten "Durchsuchen..."-Knopf (von oben), tippt den Pfad in den Dialog und bestätigt
    void choose(int n, File f) throws Exception {
        JButton browse = buttons("Durchsuchen...").get(n);
        // The file chooser is modal, so a direct doClick on the event thread would block until it
        // closes.
        SwingUtilities.invokeLater(browse::doClick);
        JFileChooser fc = waitFor(() -> dialogContent(JFileChooser.class));
        onEdt(() -> {
            find(fc, JTextField.class).get(0).setText(f.getPath());
            for (JButton b : find(fc, JButton.class)) {
                // The approve button is found by the text the chooser's UI reports, so the match
                // does not depend on the look and feel's wording.
                if (fc.getUI().getApproveButtonText(fc).equals(b.getText())) {
                    b.doClick();
                }
            }
            return null;
        });
    }

    List<JTable> run() throws Exception {
        // invokeLater: eine Fehlermeldung nach Run ist modal und darf den Test nicht anhalten
        SwingUtilities.invokeLater(buttons("Run").get(0)::doClick);
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Returns the tables of the first showing result window in component order,
                // Feldwechsel before RunningWheel.
                if (w.isShowing() && w instanceof resultFrame) {
                    return find((resultFrame) w, JTable.class);
                }
            }
            return null;
        });
    }

    List<JButton> buttons(String text) throws Exception {
        return onEdt(() -> {
            List<JButton> found = new ArrayList<>();
            for (JButton b : find(main, JButton.class)) {
                if (text.equals(b.getText())) {
                    found.add(b);
                }
            }
            // Sorting by vertical position makes index 0 the topmost button; choose relies on this
            // to tell the main file (0) from the wheel file (1).
            found.sort(Comparator.comparingInt(Component::getY));
            return found;
        });
    }

    boolean label(String text) throws Exception {
        // Only a showing label counts, so a message hidden by a later choice does not match.
        return onEdt(() -> find(main, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()) && l.isShowing()));
    }

    static <T> T dialogContent(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Only showing dialogs are searched; returning null makes waitFor poll again.
            List<T> found = w.isShowing() && w instanceof JDialog ? find((JDialog) w, type) : List.of();
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in a popup rather than as children, so its menu components are
        // walked instead.
        for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // invokeAndWait cannot pass on checked exceptions from the task, so they are caught,
        // stored and rethrown on the test thread. This must not be called from the event thread,
        // where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static <T> T waitFor(Callable<T> task) throws Exception {
        // Up to 200 polls 50 ms apart, about 10 seconds, before failing with an AssertionError.
        for (int i = 0; i < 200; i++) {
            T result = onEdt(task);
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Fenster erscheint nicht");
    }
}
