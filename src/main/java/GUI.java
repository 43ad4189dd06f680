/*
 * Builds and runs the start window of the evaluation tool. The user picks a TrafficCage data file
 * (xlsx or csv) and, optionally, a RunningWheel csv; Run then passes the paths to FileTool and
 * shows the computed maps in a resultFrame. The two browse listeners check the chosen names,
 * enable Run and reveal the wheel controls, and the Run listener reads the state they leave behind
 * in both choosers and in wheelChoosed. The static fntSize feeds every font built here, and the
 * Ansicht menu spinner changes it, which re-fonts the content pane and resizes the frame. After
 * each size change the frame is centred horizontally and placed near the upper third of the
 * screen.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Holds every Swing component of the start window as a field, so the anonymous listeners and
 * updateFntsize can reach them after initialize has returned.
 */
public class GUI {

    private JFrame startFrame;
    private JFileChooser chooser, wheelChooser;
    private JLabel lblDateiauswahl, lblDateityp, lblDatei, lblWheelDateiauswahl, lblWheelDateityp, lblWheelDatei;
    private JButton btnDurchsuchen, btnBeenden, btnRun, btnWheelDurchsuchen;
    private GroupLayout groupLayout;
    private JMenuBar menuBar;
    private JMenu mnMenue, mnAnsicht;
    private JMenuItem mntmBeenden, mntmUeber;
    private JMenu mnSchriftgroesse;
    private JSpinner spSchriftgroesse;
    /**
     * Only the wheel browse listener sets this. It is true after an approved name containing
     * ".csv", and false after any other approved name. Choosing a new main file leaves it
     * unchanged, and Run reads it to decide whether to read wheel data.
     */
    private boolean wheelChoosed = false;
    /**
     * This is a static font size in points, shared by all instances. Each font in initialize and
     * updateFntsize is derived from it, and the spinner listener overwrites it.
     */
    static int fntSize = 12;
    /**
     * The screen size is read once, when the object is created. Every location calculation below
     * uses this stored value.
     */
    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    public static void main(String[] args) {
        // Mit Swing Komponenten nie threadsicher arbeiten
        // darum Event-Dispatcher-Thread des Gui benutzen, um ein neues Runnable/Threadobjekt zu bekommen
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    GUI window = new GUI();
                    window.startFrame.setVisible(true); // Dem EventQueue Fenster sagen, dass es sich selbst Anzeigen soll
                } catch (Exception ex) {
                    // A failure while building the window is only printed, and no frame is shown.
                    ex.printStackTrace();
                }
            }
        });
    }

    public GUI() {
        // All components, listeners and the layout are built here. The frame stays hidden until
        // the caller makes it visible, as main does.
        initialize();
    }

    private void initialize() {

        startFrame = new JFrame();
        
        // Icon definieren
        URL iconurl = GUI.class.getResource("icon/icon_maus.png");  // URL für Icon

        startFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(iconurl));

        //startFrame intialisieren

        startFrame.setResizable(true);
        startFrame.getContentPane().setFont(new Font("Arial", Font.PLAIN, fntSize));
        startFrame.setTitle("TrafficCage - Auswertung");
        // The initial size is a fraction of the screen: on 1920x1080 it is 1920/3.6 = 533 by
        // 1080/3.4 = 317 after truncation. The sizing at the end of initialize replaces it.
        startFrame.setBounds(100, 100, (int) (dim.getWidth() / 3.6), (int) (dim.getHeight() / 3.4));
        startFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // x centres the frame, and y puts its top a quarter of its height above the one-third
        // line. For a 533x317 frame on 1920x1080, x = 960 - 266 = 694 and y = 360 - 79 = 281.
        startFrame.setLocation(dim.width / 2 - startFrame.getSize().width / 2, dim.height / 3 - startFrame.getSize().height / 4);

        chooser = new JFileChooser();   // JFileChooser zum auswählen der Datei anlegen
        wheelChooser = new JFileChooser();

        lblDateiauswahl = new JLabel("Bitte wählen Sie eine TrafficCage-Datei aus:");     // JLabel Aufforderung zum auswählen einer Datei
        lblDateiauswahl.setFont(new Font("Arial", Font.PLAIN, fntSize));

        btnDurchsuchen = new JButton("Durchsuchen...");                             // JButton zum auswählen der Datei
        btnDurchsuchen.setFont(new Font("Arial", Font.PLAIN, fntSize));

        lblDateityp = new JLabel("(xlsx- oder csv-Datei)");                       // Zu öffnender Dateityp
        lblDateityp.setToolTipText("';' als Trenner bei csv");
        // Integer truncation after scaling gives 11 at size 12 and 19 at size 20.
        lblDateityp.setFont(new Font("Arial", Font.ITALIC, (int) (fntSize * 0.95)));  // Schriftgröße bei Typ anpassen

        lblDatei = new JLabel("Keine Datei ausgewählt.");    // JLabel der darstellt welches File derzeit selektiert wurde
        lblDatei.setHorizontalAlignment(SwingConstants.CENTER); // ausrichten der Schrift zur Mitte
        lblDatei.setFont(new Font("Arial", Font.ITALIC, fntSize));

        lblWheelDateiauswahl = new JLabel("Zugehörige RunningWheel-Datei (optional):");     // JLabel Aufforderung zum auswählen einer Datei
        lblWheelDateiauswahl.setFont(new Font("Arial", Font.PLAIN, fntSize));
        // The wheel controls start hidden. GroupLayout by default gives invisible components no
        // space, so the frame grows only when the browse listener shows them.
        lblWheelDateiauswahl.setVisible(false);

        btnWheelDurchsuchen = new JButton("Durchsuchen...");                             // JButton zum auswählen der Datei
        btnWheelDurchsuchen.setFont(new Font("Arial", Font.PLAIN, fntSize));
        btnWheelDurchsuchen.setVisible(false);

        lblWheelDateityp = new JLabel("(csv-Datei)");                       // Zu öffnender Dateityp
        lblWheelDateityp.setToolTipText("';' als Trenner bei csv");
        lblWheelDateityp.setFont(new Font("Arial", Font.ITALIC, (int) (fntSize * 0.95)));  // Schriftgröße bei Typ anpassen
        lblWheelDateityp.setVisible(false);

        lblWheelDatei = new JLabel("Keine Wheel-Datei ausgewählt.");    // JLabel der darstellt welches File derzeit selektiert wurde
        lblWheelDatei.setHorizontalAlignment(SwingConstants.CENTER); // ausrichten der Schrift zur Mitte
        lblWheelDatei.setFont(new Font("Arial", Font.ITALIC, fntSize));
        lblWheelDatei.setVisible(false);

        btnBeenden = new JButton("Beenden");
        btnBeenden.setFont(new Font("Arial", Font.PLAIN, fntSize));
        btnBeenden.addActionListener(new ActionListener() {             // Beendet das Programm
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        btnRun = new JButton("Run");
        btnRun.setFont(new Font("Arial", Font.PLAIN, fntSize));
        // Run stays disabled until a main file with an accepted name is approved. Because of this,
        // getSelectedFile is non-null when Run fires.
        btnRun.setEnabled(false);
        btnRun.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {     // Liest die ausgewählte Datei mittels des FileTools aus und öffnet das resultFrame

                try {
                    FileTool ft1 = new FileTool(chooser.getSelectedFile().getPath());    // Pfad wird übertragen
                    
                    // Wenn es eine csv Datei ist, lese sie als csv Datei aus, andernfalls als xlsx Datei, sofern es eine ist
                    if (chooser.getSelectedFile().getName().endsWith(".csv") || chooser.getSelectedFile().getName().endsWith(".CSV"))
                        ft1.readCSV();
                    else if (chooser.getSelectedFile().getName().contains(".xlsx") || chooser.getSelectedFile().getName().contains(".XLSX"))
                        ft1.readXLSX();

                    // calculation runs after the read call, so that it works on the data FileTool
                    // has just loaded.
                    Map<String,Map<LocalDate,int[]>> data = ft1.calculation();
                    // This stays null when no valid wheel file was chosen, and resultFrame
                    // receives it that way.
                    Map<String,Map<LocalDateTime,BigDecimal[]>> wheeldata = null;
                    
                    if (wheelChoosed){
                        // The wheel file is read into the same FileTool instance, after the main
                        // calculation. wheelcalc must follow readWheelCSV.
                        ft1.readWheelCSV(wheelChooser.getSelectedFile().getPath());
                        wheeldata = ft1.wheelcalc();
                    }
                    
                    // Each click opens a new result window while the start window stays open, so
                    // several results can be shown at once.
                    resultFrame resFr = new resultFrame(data, wheeldata);
                    resFr.setVisible(true);
                } catch (RuntimeException ex) {
                    // Lesefehler (fehlende Datei, falsches Format, ungleiche Spalten) werden angezeigt, statt ein leeres Ergebnis zu öffnen
                    JOptionPane.showMessageDialog(startFrame, "Die Datei konnte nicht ausgewertet werden:\n" + ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        btnDurchsuchen.addActionListener(new ActionListener() {     // Datei auswählen und in JFileChooser erzeugen

            @Override
            public void actionPerformed(ActionEvent arg0) {

                // This guard compares the event source with the button, so the listener reacts
                // only to btnDurchsuchen.
                if (arg0.getSource() == btnDurchsuchen) {
                    FileNameExtensionFilter filter = new FileNameExtensionFilter("Microsoft Excel XLSX oder CSV", "xlsx", "csv");
                    chooser.setFileFilter(filter);
                    
                    // With a null parent, the dialog is not tied to startFrame.
                    int returnVal = chooser.showOpenDialog(null);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {

                        // The name is checked again because the user can switch the chooser to its
                        // all-files filter and approve any file.
                        if (chooser.getSelectedFile().getName().contains(".xlsx") || chooser.getSelectedFile().getName().contains(".XLSX") 
                                || chooser.getSelectedFile().getName().contains(".csv") || chooser.getSelectedFile().getName().contains(".CSV")) {
                            lblDatei.setText("Sie haben folgende Datei ausgewählt: " + chooser.getSelectedFile().getName());
                            btnRun.setEnabled(true);
                            lblWheelDateiauswahl.setVisible(true);
                            btnWheelDurchsuchen.setVisible(true);
                            lblWheelDateityp.setVisible(true);
                            lblWheelDatei.setVisible(true);
                            // The preferred size is recomputed from the layout, which now includes
                            // the visible wheel controls. Adding 30 to it therefore does not build
                            // up over repeated selections.
                            Dimension newSize = startFrame.getPreferredSize();
                            newSize.height += 30;
                            startFrame.setSize(newSize);
                            // This uses the same centring formula as in initialize, applied to the
                            // new size.
                            startFrame.setLocation(dim.width / 2 - startFrame.getSize().width / 2, dim.height / 3 - startFrame.getSize().height / 4);
                        } else {
                            lblDatei.setText("Sie haben keine gueltige Datei ausgewählt.");
                            btnRun.setEnabled(false);
                        }
                    } 
                }

            }
        });

        btnWheelDurchsuchen.addActionListener(new ActionListener() {     // Datei auswählen und in JFileChooser erzeugen

            @Override
            public void actionPerformed(ActionEvent arg0) {

                if (arg0.getSource() == btnWheelDurchsuchen) {
                    FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV-Datei", "csv");
                    wheelChooser.setFileFilter(filter);
                    // The wheel chooser opens in the directory the main chooser last showed, since
                    // the two files are often stored together.
                    wheelChooser.setCurrentDirectory(chooser.getCurrentDirectory());
                    
                    int returnVal = wheelChooser.showOpenDialog(null);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {

                        // Unlike the main chooser, only csv names are accepted here. Any other
                        // name clears the flag, so Run skips the wheel data.
                        if (wheelChooser.getSelectedFile().getName().contains(".csv") || wheelChooser.getSelectedFile().getName().contains(".CSV")) {
                            lblWheelDatei.setText("Sie haben folgende Wheel-Datei ausgewählt: " + wheelChooser.getSelectedFile().getName());
                            wheelChoosed = true;
                        } else {
                            lblWheelDatei.setText("Sie haben keine gueltige Wheel-Datei ausgewählt.");
                            wheelChoosed = false;
                        }
                    } 
                }

            }
        });

        // The horizontal layout has a label column (main and wheel prompts), a 61-pixel gap, then
        // a column with the browse buttons and type hints. Beenden and Run sit in their own row
        // with a stretchable gap of at least 190 pixels.
        groupLayout = new GroupLayout(startFrame.getContentPane());     // Anordnung der Komponenten im JFrame
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(groupLayout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(lblDatei, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                                        )
                                        .addGroup(groupLayout.createSequentialGroup()
                                                .addGap(36)
                                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(lblDateiauswahl)
                                                        .addComponent(lblWheelDateiauswahl))
                                                .addGap(61)
                                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(btnWheelDurchsuchen)
                                                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
                                                                .addComponent(lblDateityp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(btnDurchsuchen))
                                                        .addComponent(lblWheelDateityp))
                                                .addGap(26))
                                )
                                .addContainerGap())
                        .addGroup(Alignment.LEADING,
                                groupLayout.createSequentialGroup()
                                        .addGap(75)
                                        .addComponent(btnBeenden)
                                        .addPreferredGap(ComponentPlacement.RELATED, 190, Short.MAX_VALUE)
                                        .addComponent(btnRun)
                                        .addGap(86))
                        .addGroup(groupLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblWheelDatei, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                                .addContainerGap())
        );
        // The vertical layout stacks the rows from top to bottom: main prompt and button, main
        // type hint, wheel prompt and button, wheel type hint, the two selection labels, and
        // finally the button row. Rows that share a baseline align their text.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGap(23)
                                .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(btnDurchsuchen)
                                        .addComponent(lblDateiauswahl))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblDateityp)
                                .addGap(12)
                                .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(lblWheelDateiauswahl)
                                        .addComponent(btnWheelDurchsuchen))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblWheelDateityp)
                                .addGap(21)
                                .addComponent(lblDatei)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblWheelDatei)
                                .addGap(28)
                                .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(btnRun)
                                        .addComponent(btnBeenden))
                                .addContainerGap())
        );
        startFrame.getContentPane().setLayout(groupLayout);

        menuBar = new JMenuBar();
        startFrame.setJMenuBar(menuBar);

        mnMenue = new JMenu("Menü");
        menuBar.add(mnMenue);

        mntmBeenden = new JMenuItem("Beenden");
        mntmBeenden.addActionListener(new ActionListener() {            // Beendet das Programm
            @Override
            public void actionPerformed(ActionEvent arg0) {
                System.exit(0);
            }
        });
        mnMenue.add(mntmBeenden);

        mntmUeber = new JMenuItem("Über");                              // MessageDialog zeigen
        mntmUeber.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String strueber="TrafficCage - Auswertung\nVersion 0.2\n\n"
                        + "Zum Einlesen von XLSX-Dateien wurde die Apache POI API verwendet.\n"
                        + "Informationen zu Apache POI: https://poi.apache.org/";
                // The frame icon is loaded again from the same URL and scaled smoothly to 50x50
                // pixels for the dialog.
                JOptionPane.showMessageDialog(startFrame, strueber, "Über", 
                        JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Toolkit.getDefaultToolkit().getImage(iconurl).getScaledInstance(50, 50, Image.SCALE_SMOOTH)));
            }
        });

        mnMenue.add(mntmUeber);

        mnAnsicht = new JMenu("Ansicht");
        menuBar.add(mnAnsicht);

        mnSchriftgroesse = new JMenu("Schriftgröße");
        mnAnsicht.add(mnSchriftgroesse);

        spSchriftgroesse = new JSpinner();
        // The spinner starts at the current size. A default JSpinner holds Integer values, so the
        // cast in the listener unboxes to int.
        spSchriftgroesse.setValue(fntSize);
        spSchriftgroesse.addChangeListener(new ChangeListener() {           // Bei Änderung des eingestellten Wertes im Spinner, Schriftgröße entsprechend anpassen

            @Override
            public void stateChanged(ChangeEvent e) {

                // The static size is written first, because updateFntsize reads it to build every
                // new font.
                fntSize = (int) spSchriftgroesse.getValue();
                updateFntsize();

            }
        });
        mnSchriftgroesse.add(spSchriftgroesse);

        // The final size is the layout's preferred size plus 69 pixels in height and 16 in width.
        // It replaces the bounds set at the start, so the frame is centred again with the new
        // size.
        Dimension newSize = startFrame.getPreferredSize();
        newSize.height += 69;
        newSize.width += 16;
        startFrame.setSize(newSize); // Setzt die Startframe größe dynamisch abhängig von den Bestandteil Komponenten und deren Schriftgröße
        startFrame.setLocation(dim.width / 2 - startFrame.getSize().width / 2, dim.height / 3 - startFrame.getSize().height / 4);
    }

    private void updateFntsize() {

        // Alle Elemente des ContentPane durchlaufen und bei normaler Schrift die Schriftgröße ändern
        for (Component c : startFrame.getContentPane().getComponents()) {

            // Only plain fonts in the content pane are replaced. The italic labels fail this check
            // and are handled below, and the menu bar is not part of the content pane, so its
            // fonts keep their size.
            if (c.getFont().isPlain()) {
                c.setFont(new Font("Arial", Font.PLAIN, fntSize));
            }

        }
        
        // The type hints use the same 0.95 scale as in initialize, for example 14 * 0.95 = 13.3,
        // which truncates to 13.
        lblDateityp.setFont(new Font("Arial", Font.ITALIC, (int) (fntSize * 0.95))); // Dateityp
        lblDatei.setFont(new Font("Arial", Font.ITALIC, fntSize));

        lblWheelDateityp.setFont(new Font("Arial", Font.ITALIC, (int) (fntSize * 0.95)));
        lblWheelDatei.setFont(new Font("Arial", Font.ITALIC, fntSize));

        // Verlängert die Größe des JFrames um 30 Pixel, sodass die Ausrichtung stimmt
        Dimension newSize = startFrame.getPreferredSize();  // Größe anfordern
        // This adds the same 30 pixels as the browse listener. Since it is added to the freshly
        // computed preferred size, repeated spinner changes do not keep growing the frame.
        newSize.height += 30;
        startFrame.setSize(newSize);
        startFrame.setLocation(dim.width / 2 - startFrame.getSize().width / 2, dim.height / 3 - startFrame.getSize().height / 4);
    }
}
