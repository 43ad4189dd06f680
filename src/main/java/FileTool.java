/*
 * Reads animal event records from an XLSX sheet or a semicolon CSV into five parallel lists, and
 * reads a wheel CSV into nine more parallel lists keyed by timestamp. calculation() turns the
 * event lists into per-animal, per-day counts of field changes, split by hour. wheelcalc() joins
 * both data sets, giving each wheel column to the animals with an "In" event at antenna 1 or 2 in
 * the minute before its timestamp, and sums or averages those columns per hour. Call readXLSX() or
 * readCSV(), and also readWheelCSV() for wheelcalc(), before calculating. The lists are never
 * cleared, so a repeated read appends to the earlier data.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FileTool {
	
	/**
	 * Path read by readXLSX() and readCSV(); readWheelCSV() takes its own path as a parameter.
	 */
	private String filename = "";
	 // Variablen fuer Datei-Daten
	private ArrayList<LocalDate> Datum = new ArrayList<>();
	/**
	 * Index i of Datum, Zeit, Antenne, Enter and Animal together forms one event record, so every
	 * read must append to all five lists or fail.
	 */
	private ArrayList<LocalTime> Zeit = new ArrayList<>();
	private ArrayList<Integer> Antenne = new ArrayList<>();
	private ArrayList<String> Enter = new ArrayList<>();
	private ArrayList<String> Animal = new ArrayList<>();
	
	// Variablen fuer Wheel-Daten
	private ArrayList<LocalDateTime> Parameter = new ArrayList<>(); //reiner Zeitstempel (z.B. "01.12.2018 18:00")
	/**
	 * Index k of these lists and of Parameter forms one wheel column; AvgSpeed holds -1.0 where
	 * the file had "-".
	 */
	private ArrayList<Integer> Right = new ArrayList<>();
	private ArrayList<Integer> Left = new ArrayList<>();
	private ArrayList<Integer> SumRL = new ArrayList<>();
	private ArrayList<Double> SumTime = new ArrayList<>();
	private ArrayList<Integer> SumRuns = new ArrayList<>();
	private ArrayList<Double> MaxSpeed = new ArrayList<>();
	private ArrayList<Double> AvgSpeed = new ArrayList<>();
	private ArrayList<Double> MaxLen = new ArrayList<>();
	
	// Pfad der einzulesenden Datei
	public FileTool (String f) {
		filename = f;
	}
	
	// Lese XLSX-Datei ein
	public void readXLSX() {
				
		// Try-with-resources closes workbook and stream; the catch below rewraps every exception,
		// including the size-check RuntimeException, in a new RuntimeException.
		try (InputStream ExcelFileToRead = new FileInputStream(filename);
				XSSFWorkbook wb = new XSSFWorkbook(ExcelFileToRead)) {
			XSSFSheet sheet = wb.getSheetAt(0);
			Iterator<Row> rows = sheet.rowIterator();
			int timeSpalte = 0;
			int antennenSpalte = 0;
			int enterSpalte = 0;
			int animalSpalte = 0;
			
			// Erste Zeilen ignorieren, bis die Kopfzeile mit "Date" gefunden ist
			XSSFRow row = (XSSFRow) rows.next();	
			// Skips rows until the first cell is the text "Date"; without such a row rows.next()
			// throws NoSuchElementException, which ends up wrapped by the catch.
			while (row.getCell(0).getCellTypeEnum() != CellType.STRING || !row.getCell(0).getStringCellValue().equals("Date")) {
					row = (XSSFRow) rows.next();
			}
			
				Iterator<Cell> cells = row.cellIterator(); // Eine Zeile, die den Begriff "Date" enthält
		        // Each header cell is read as a string. A column name that is absent leaves its
		        // index at 0, which the date branch below claims first, so that list stays short
		        // and the size check fails.
		        while (cells.hasNext())
		        {
		            XSSFCell cell = (XSSFCell) cells.next();
		            if (cell.getStringCellValue().equals("Time")) {
		            	timeSpalte = cell.getColumnIndex();
		            }
		            if (cell.getStringCellValue().equals("Antenna")) {
		            	antennenSpalte = cell.getColumnIndex();
		            }
		            if (cell.getStringCellValue().equals("Enter")) {
		            	enterSpalte = cell.getColumnIndex();
		            }
		            if (cell.getStringCellValue().equals("Animal")) {
		            	animalSpalte = cell.getColumnIndex();
		            }
		        }
		                    
	        while (rows.hasNext())
	        {
	            row = (XSSFRow) rows.next(); 
	            cells = row.cellIterator();
	            while (cells.hasNext())
	            {
	            	XSSFCell cell = (XSSFCell) cells.next();
	            	// Column 0 always holds the date, as an Excel date value converted to a
	            	// LocalDate in the system default zone.
	            	if (cell.getColumnIndex() == 0) {
	            		Instant iDatum = cell.getDateCellValue().toInstant();
	            		ZoneId systemDefZone = ZoneId.systemDefault();
	            		LocalDate ldate = LocalDateTime.ofInstant(iDatum, systemDefZone).toLocalDate();
	    				Datum.add(ldate);
	            	} else if (cell.getColumnIndex() == timeSpalte) {
	                	LocalTime ltime;
	                	// A text time must be "HH:mm:ss", e.g. "23:53:58" gives 23, 53 and 58; a
	                	// numeric cell is treated as an Excel date value.
	                	if (cell.getCellTypeEnum() != CellType.NUMERIC) { //Wenn die Uhrzeit nur aus Zahlen besteht, muss eine andere Methode angewendet werden!
		                	int h = Integer.parseInt(cell.getStringCellValue().substring(0, 2));
		                	int min = Integer.parseInt(cell.getStringCellValue().substring(3, 5));
		                	int sec = Integer.parseInt(cell.getStringCellValue().substring(6, 8));
		                	ltime = LocalTime.of(h, min, sec, 0);		                	
	                	} else {
		                	Instant iZeit = cell.getDateCellValue().toInstant();
		            		ZoneId systemDefZone = ZoneId.systemDefault();
		            		ltime = LocalDateTime.ofInstant(iZeit, systemDefZone).toLocalTime();
	                	}
	                	Zeit.add(ltime);
	                } else if (cell.getColumnIndex() == antennenSpalte) {
	                	// The cast truncates a fractional antenna number toward zero.
	                	Antenne.add((int)cell.getNumericCellValue());	                	
	                } else if (cell.getColumnIndex() == enterSpalte) {
	                	Enter.add(cell.getStringCellValue());	                	
	                } else if (cell.getColumnIndex() == animalSpalte) {
	                	Animal.add(cell.getStringCellValue());	                	
	                }
	            }
	        }
		
		// cellIterator yields only cells present in a row, so a row lacking one of the five cells
		// leaves one list shorter than the others.
		if (Datum.size() != Zeit.size() || Datum.size() != Antenne.size() || Datum.size() != Enter.size() || Datum.size() != Animal.size()) {
			throw new RuntimeException("Ein Fehler beim Dateneinlesen (Die Groessen der ArrayLists stimmen nicht ueberein).");
		} 
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// Liest CSV-Datei ein
	public void readCSV() { 
		
		String line = "";
		String csvSplitBy = ";";	
		// Column indices stay 0 until the header line; animalSpalte != 0 then serves as the
		// "header seen" flag, so lines before the header are skipped and Animal must not be the
		// first column.
		int timeSpalte = 0;
		int antennenSpalte = 0;
		int enterSpalte = 0;
		int animalSpalte = 0;

        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {

            while ((line = br.readLine()) != null) {

                // zeile mit ";" aufteilen --> dadurch werden die einzelnen Spalten eines CSV-Dokuments rausgefiltert
                String[] zeile = line.split(csvSplitBy);

                // Wenn Nutzdatenbeginn gefunden wurde, dann auf diesen Stellen die Daten abschreiben
        		if (zeile[0].equals("Date")) {
        			// Ermitteln des Korrekten der einzelnen Datenspalten
        			for (int i = 0; i < zeile.length; i++) {
		            	// Matches are exact and case-sensitive; a repeated header line recomputes
		            	// the indices.
		            	if (zeile[i].equals("Time")) {
		            		timeSpalte = i;
		            	}
		            	if (zeile[i].equals("Antenna")) {
		            		antennenSpalte = i;
		            	}
		            	if (zeile[i].equals("Enter")) {
		            		enterSpalte = i;
		            	}
		            	if (zeile[i].equals("Animal")) {
		            		animalSpalte = i;
		            	}
        			}		            	
        		} else if (animalSpalte != 0) {
	        		// Untenstehende Informationen in zeile[] gespeichert (Beispiel):
	            	// 01.12.2018;23:53:58;11747915;1;Out;*98200031903;;1;1;1
		            	int day,month,year;
		            	// Expects "dd.MM.yyyy", e.g. "01.12.2018" gives 2018-12-01; every line
		            	// after the header must be a full data row, or substring or parseInt
		            	// throws.
		            	day = Integer.parseInt(zeile[0].substring(0, 2));
		            	month = Integer.parseInt(zeile[0].substring(3, 5));
		            	year = Integer.parseInt(zeile[0].substring(6, 10));
		            	LocalDate ldate = LocalDate.of(year, month, day);
	    				Datum.add(ldate);
	    				
	                	// Expects "HH:mm:ss" at the Time column.
	                	int h = Integer.parseInt(zeile[timeSpalte].substring(0, 2));
	                	int min = Integer.parseInt(zeile[timeSpalte].substring(3, 5));
	                	int sec = Integer.parseInt(zeile[timeSpalte].substring(6, 8));
	                	LocalTime ltime = LocalTime.of(h, min, sec, 0);
	                	Zeit.add(ltime);
	                	
	                	// NumberFormatException is not an IOException, so it propagates unwrapped.
	                	int ant = Integer.parseInt(zeile[antennenSpalte]);
	                	Antenne.add(ant);
	                	
	                	String ent = zeile[enterSpalte];
	                	Enter.add(ent);
	                	
	                	String ani = zeile[animalSpalte];
	                	Animal.add(ani);
        		}
            }
	        br.close();
			if (Datum.size() != Zeit.size() || Datum.size() != Antenne.size() || Datum.size() != Enter.size() || Datum.size() != Animal.size()) {
				throw new RuntimeException("Ein Fehler beim Dateneinlesen (Die Groessen der ArrayLists stimmen nicht ueberein).");
			} 
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
		
	}
	
	/**
	 * Each line is one series: the first cell is dropped, the next cell names the series, and the
	 * remaining cells are its values in column order. Values are appended, so a label seen on
	 * several lines extends its series.
	 */
	public void readWheelCSV(String wheelfilename) { // Liest CSV-Wheel-Datei ein
		String line = "";
		String csvSplitBy = ";";	
		
        try (BufferedReader br = new BufferedReader(new FileReader(wheelfilename))) {
        	
            while ((line = br.readLine()) != null) {
            	                
                // zeile mit ";" aufteilen --> dadurch werden die einzelnen Spalten eines CSV-Dokuments rausgefiltert
                String[] zeile = line.split(csvSplitBy);
                // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow
                // remove(0).
                ArrayList<String> zeilelist = new ArrayList<String>(Arrays.asList(zeile));
                zeilelist.remove(0); // erste Spalte verwerfen
                
                // The checks below run in sequence on the same list. Once a series matches, its
                // name is removed, so the next check compares against the first value instead,
                // or is skipped when no value is left.
                if (! zeilelist.isEmpty()) {
	                // Wenn Nutzdatenbeginn gefunden wurde, dann auf diesen Stellen die Daten abschreiben
	                if (zeilelist.get(0).equals("Parameter")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	    					// Expects "dd.MM.yyyy HH:mm", e.g. "01.12.2018 18:00" gives
	    					// 2018-12-01T18:00; characters after index 16 are ignored.
	    					int day = Integer.parseInt(str.substring(0, 2));
		                	int month = Integer.parseInt(str.substring(3, 5));
		                	int year = Integer.parseInt(str.substring(6, 10));
		                	int h = Integer.parseInt(str.substring(11, 13));
		                	int min = Integer.parseInt(str.substring(14, 16));
		                	LocalDateTime ldatetime = LocalDateTime.of(year, month, day, h, min);
		                	Parameter.add(ldatetime);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("Right")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		int sti = Integer.parseInt(str);
	                		Right.add(sti);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("Left")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		int sti = Integer.parseInt(str);
	                		Left.add(sti);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("SumR+L")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		int sti = Integer.parseInt(str);
	                		SumRL.add(sti);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("SumTime")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		// Turns a decimal comma into a point, e.g. "1,25" becomes 1.25.
	                		str = str.replaceAll(",", ".");
	                		double std = Double.parseDouble(str);
	                		SumTime.add(std);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("SumRuns")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		int sti = Integer.parseInt(str);
	                		SumRuns.add(sti);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("MaxSpeed")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		str = str.replaceAll(",", ".");
	                		double std = Double.parseDouble(str);
	                		MaxSpeed.add(std);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("AvgSpeed")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		double std;
	                		// "-" is stored as -1.0, which wheelcalc() uses to skip the column.
	                		if (str.equals("-")) {
	                			std = -1.0;
	                		} else { 
		                		str = str.replaceAll(",", ".");
		                		std = Double.parseDouble(str);
	                		}
	                		AvgSpeed.add(std);
	                	});
	                }
	                if (! zeilelist.isEmpty() && zeilelist.get(0).equals("MaxLen")) {
	                	zeilelist.remove(0);
	                	zeilelist.forEach((str) -> {
	                		str = str.replaceAll(",", ".");
	                		double std = Double.parseDouble(str);
	                		MaxLen.add(std);
	                	});
	                }
                }
            }
			br.close();
			// All eight value series must be exactly as long as the timestamp series, or reading
			// fails.
			if (Parameter.size() != Right.size() || Parameter.size() != Left.size() || Parameter.size() != SumRL.size() || 
				Parameter.size() != SumTime.size() || Parameter.size() != SumRuns.size() || Parameter.size() != MaxSpeed.size() ||
				Parameter.size() != AvgSpeed.size() || Parameter.size() != MaxLen.size()) {
				throw new RuntimeException("Ein Fehler beim Dateneinlesen (Die Groessen der ArrayLists stimmen nicht ueberein).");
			}
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
	}
	
	// Hier erfolgt die Berechnung
	public Map<String, Map<LocalDate,int[]>> calculation() {	
		// The sets keep distinct animals and dates in first-seen order, and the LinkedHashMap
		// keeps that order in the result.
		Set<String> setAnimal = new LinkedHashSet<String>(Animal);
		Set<LocalDate> setDatum = new LinkedHashSet<LocalDate>(Datum);
		Map<String, Map<LocalDate,int[]>> allData = new LinkedHashMap< String, Map<LocalDate,int[]>>();
		
		for (Iterator<String> animalIterator = setAnimal.iterator(); animalIterator.hasNext();) {
			String aktMaus = animalIterator.next();
			// Every animal gets an entry for every date in the file, all zeros on days it has no
			// events.
			Map<LocalDate,int[]> animalData = new LinkedHashMap<LocalDate,int[]>();
			allData.put(aktMaus, animalData);
			for (Iterator<LocalDate> datumIterator = setDatum.iterator(); datumIterator.hasNext();) {
				LocalDate aktDate = datumIterator.next();
				// -1 means no antenna has been seen yet for this animal on this day.
				int aktFeld = -1;
				int feldwechsel = 0;
				// Index 0 receives the day total; indices 1 to 24 count changes per hour.
				int[] stdlFeldwechsel = new int[25]; //Fuer 25 Stellen mit IntStream --> Bei Summe am Ende muss aber die Summe an erster Stelle ohne Berücksichtigung des ersten Index bei der Berechnung der Gesamtsumme sein
				int std = 1;
				// Scans all records once for each animal and date pair, keeping file order.
				for (int i = 0; i < Datum.size(); i++) {
					// Only "In" events count, and a repeated "In" at the current antenna is
					// ignored, so only moves to another antenna are field changes.
					if (aktMaus.equals(Animal.get(i)) && aktDate.equals(Datum.get(i)) 
							&& Enter.get(i).equals("In") && aktFeld != Antenne.get(i)) { // Damit Feldwechsel gezaehlt werden
						if (aktFeld != -1) { //der erste Eintrag des Tages ist kein Feldwechsel
							feldwechsel++;
							
							// Finds the hour bucket: 00:30 stays at 1, exactly 01:00:00 also at 1,
							// 01:00:01 moves to 2, and 23:30 stops at 24. std never moves back
							// within a day, so a record earlier than a previous one lands in the
							// later bucket.
							while (std < 24 && Zeit.get(i).isAfter(LocalTime.of(std, 0, 0, 0))) { // Ist der Eintrag an der Stelle groesser, als Anfang der Stunde, dann ist er in dieser Stunde
								std++;
							}
							stdlFeldwechsel[std]++;
						}
						aktFeld = Antenne.get(i);
					}
				}
				// Each counted change lands in exactly one bucket while index 0 is still 0, so
				// both numbers must agree.
				if (feldwechsel != IntStream.of(stdlFeldwechsel).sum()) {
					throw new RuntimeException("Ein Fehler beim Feldwechselzaehlen (Gesamtzahl eines Tages stimmt nicht mit Summe der Stunden ueberein).");
				}
				
				// Example: "In" at antenna 1 at 08:10, again at 1 at 08:20, then at 3 at 09:05
				// gives total 1 at index 0 and 1 at index 10.
				stdlFeldwechsel[0] = feldwechsel;
				allData.get(aktMaus).put(aktDate, stdlFeldwechsel);
			}
		}
		return allData;	
	}
	
	public Map<String, Map<LocalDateTime,BigDecimal[]>> wheelcalc() {
		
		// The array has the set's order, so index j matches aufRad[j] and zaehler[j].
		Set<String> setAnimal = new LinkedHashSet<String>(Animal);
		String[] arrayAnimal = setAnimal.toArray(new String[setAnimal.size()]);
		
		Map<String, Map<LocalDateTime, BigDecimal[]>> mapWheeldata = new LinkedHashMap<String, Map<LocalDateTime, BigDecimal[]>>();
		setAnimal.forEach((maus) -> {
			mapWheeldata.put(maus,	new LinkedHashMap<LocalDateTime,BigDecimal[]>());
		});
		
		// Per animal, the number of wheel columns summed into its latest hour entry; 0 until its
		// first entry.
		int[] zaehler = new int[setAnimal.size()];

		for (int k = 0; k < Parameter.size(); k++) {
			
			boolean[] aufRad = new boolean[setAnimal.size()]; // Fuer jede Maus

			// Columns with no turns, no runs or "-" speed give no entries; aufRad stays all false,
			// but the loop below still runs for the last column's final division.
			if (SumRL.get(k) == 0 || SumRuns.get(k) == 0 || AvgSpeed.get(k) == -1) {
				//nichts weitergeben (KEIN Eintrag in HashMap)
			} else {
				for (int i = 0; i < Datum.size(); i++) {
					// Window is [T - 1 min, T): for T 18:00, events at 17:59:00 and 17:59:30
					// count, 18:00:00 does not.
					if (Datum.get(i).equals(Parameter.get(k).toLocalDate())
							&& Zeit.get(i).isBefore(Parameter.get(k).toLocalTime())
							&& (Zeit.get(i).isAfter(Parameter.get(k).toLocalTime().minusMinutes(1)) || Zeit.get(i).equals(Parameter.get(k).toLocalTime().minusMinutes(1)))
							&& (Antenne.get(i) == 1 || Antenne.get(i) == 2)
							&& Enter.get(i).equals("In")) {
						for (int j = 0; j < arrayAnimal.length; j++) {
							if (arrayAnimal[j].equals(Animal.get(i))) {
								aufRad[j] = true;
							}
						}
					}
				}
			}

			// weist Daten zu
			for (int i = 0; i < aufRad.length; i++) {
				// The column is filed under its hour, e.g. 18:37 under 18:00.
				LocalDateTime ldt = Parameter.get(k).truncatedTo(ChronoUnit.HOURS);
				if (aufRad[i] == true) {
					// DECIMAL32 rounds each value to 7 significant digits.
					BigDecimal[] aktwerte = { 
							new BigDecimal(Right.get(k), MathContext.DECIMAL32), 
							new BigDecimal(Left.get(k), MathContext.DECIMAL32), 
							new BigDecimal(SumRL.get(k), MathContext.DECIMAL32), 
							new BigDecimal(SumTime.get(k), MathContext.DECIMAL32), 
							new BigDecimal(SumRuns.get(k), MathContext.DECIMAL32), 
							new BigDecimal(MaxSpeed.get(k), MathContext.DECIMAL32), 
							new BigDecimal(AvgSpeed.get(k), MathContext.DECIMAL32), 
							new BigDecimal(MaxLen.get(k), MathContext.DECIMAL32) };

					// Same hour again: every field is summed and the count grows.
					if (mapWheeldata.get(arrayAnimal[i]).containsKey(ldt)) {
						for (int spalte = 0; spalte < aktwerte.length; spalte++) {
							mapWheeldata.get(arrayAnimal[i]).get(ldt)[spalte] = mapWheeldata.get(arrayAnimal[i]).get(ldt)[spalte].add(aktwerte[spalte]);
						}
						zaehler[i]++;

					} else {
						// Hier aendert sich die Stunde

						// Durchschnittsgeschwindigkeit (und Laenge) muss dividiert werden
						int stdminus;
						// A new hour begins, so fields 5 to 7 of the animal's last hour become
						// means by dividing by its count; fields 0 to 4 stay sums. Example:
						// AvgSpeed 2 and 4 at 18:10 and 18:20 sum to 6, and 6/2 = 3 when 19:00
						// opens.
						if (zaehler[i] != 0) { // falls die erste Zeile, dann eben nicht session hochzaehlen (da muss nicht gedividiert werden)
							stdminus = 1;
							// Steps back hour by hour to the nearest earlier hour key; this takes
							// the timestamps to ascend, so that key is the hour just finished.
							while (!(mapWheeldata.get(arrayAnimal[i]).containsKey(ldt.minusHours(stdminus)))) {
								stdminus++;
							} // Stunden von Stunde zurueck bis man wieder auf eine Stunde kommt, die es im Datensatz gibt
							mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[5] = mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[5].divide(new BigDecimal(zaehler[i],MathContext.DECIMAL32),MathContext.DECIMAL32);
							mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[6] = mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[6].divide(new BigDecimal(zaehler[i],MathContext.DECIMAL32),MathContext.DECIMAL32);
							mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[7] = mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[7].divide(new BigDecimal(zaehler[i],MathContext.DECIMAL32),MathContext.DECIMAL32);
						}
						zaehler[i] = 1;
						mapWheeldata.get(arrayAnimal[i]).put(ldt, aktwerte);
					}
				}
				// Das letzte Element BigDecimal muss hier auch dividiert werden (falls vorhanden!)
				if (k == Parameter.size() - 1 && zaehler[i] > 1) {
					int stdminus = 0;
					// Starts at 0, since the current hour may itself be the open entry.
					while (!(mapWheeldata.get(arrayAnimal[i]).containsKey(ldt.minusHours(stdminus)))) {
						stdminus++;
					} // Stunden von Stunde zurueck bis man wieder auf eine Stunde kommt, die es im Datensatz gibt

					mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[5] = mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[5].divide(new BigDecimal(zaehler[i],MathContext.DECIMAL32),MathContext.DECIMAL32);
					mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[6] = mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[6].divide(new BigDecimal(zaehler[i],MathContext.DECIMAL32),MathContext.DECIMAL32);
					mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[7] = mapWheeldata.get(arrayAnimal[i]).get(ldt.minusHours(stdminus))[7].divide(new BigDecimal(zaehler[i],MathContext.DECIMAL32),MathContext.DECIMAL32);
				}
			}
		}
		// Animals never seen on the wheel keep empty maps.
		return mapWheeldata;
	}
	
}
