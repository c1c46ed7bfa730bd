/*
 * Runs the three Excel export commands on the sample library and checks their workbooks, failures
 * and harmless mistakes, plus the plugin update question. Each test passes dialog steps to
 * Workbench.run and reads the dialog texts it returns. exported() checks the final "Done" message
 * and opens the written file with jxl, and row() flattens one sheet row into a string for
 * comparison. newestVersion() changes the stored newest version in the database to trigger the
 * update question.
 */
package cynebex.tests;

import static cynebex.tests.Workbench.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import cynebex.Tools;
import jxl.Sheet;
import jxl.Workbook;

/** The Excel exports of the AS/400 stand-in's sample library, and the update check. */
public class ExportJobsTest {

	private static final String HOME = System.getProperty("user.home");

	private static Workbook exported(List<String> texts, String name) throws Exception {
		File file = new File(HOME, name);
		// The success message must be the last dialog text, with a backslash joining the home
		// folder and file name exactly as the job writes it.
		assertEquals("Info: Done, exported " + HOME + "\\" + name, texts.get(texts.size() - 1));
		Workbook workbook = Workbook.getWorkbook(file);
		// Deleted when the JVM exits rather than now, because the workbook has just been read from
		// it.
		file.deleteOnExit();
		return workbook;
	}

	private static String row(Sheet sheet, int row) {
		StringBuilder text = new StringBuilder();
		for (int column = 0; column < sheet.getColumns(); column++) {
			// Cells are joined with "|" and no trailing bar, so a six-column header gives five
			// bars.
			text.append(sheet.getCell(column, row).getContents()).append(column + 1 < sheet.getColumns() ? "|" : "");
		}
		return text.toString();
	}

	@Test
	public void exportLibraryColumns() throws Exception {
		// First dialog: type the library and press OK. Second dialog: the closing info, which
		// needs OK only.
		Workbook workbook = exported(run("GetMetaData", "GEISDTT", "OK", null, "OK"), "GEISDTT_metadata.xls");
		assertEquals(List.of("ARTIKEL", "AUFPOS", "NOTIZ"), List.of(workbook.getSheetNames()));
		Sheet artikel = workbook.getSheet("ARTIKEL");
		assertEquals("Column Name|Column Type Name|Column Type|Precision|Scale|Remark", row(artikel, 0));
		assertEquals("ARTNR|DECIMAL|3|7|0|Artikelnummer", row(artikel, 1));
		assertEquals("PREIS|DECIMAL|3|9|2|Preis", row(artikel, 4));
		// The row count includes the header row.
		assertEquals(12, artikel.getRows());
	}

	@Test
	public void exportOneTableColumns() throws Exception {
		// The table export asks for the table in an extra dialog between the library choice and
		// the closing info.
		Workbook workbook = exported(run("GetMetaDataTable", "GEISDTT", "OK", "AUFPOS", "OK", null, "OK"), "GEISDTT_AUFPOS_metadata.xls");
		assertEquals(List.of("AUFPOS"), List.of(workbook.getSheetNames()));
		assertEquals("AUFNR|DECIMAL|3|9|0|Auftragsnummer", row(workbook.getSheet(0), 1));
		assertEquals("POSNR|INTEGER|4|10|0|", row(workbook.getSheet(0), 2));
		assertEquals(5, workbook.getSheet(0).getRows());
	}

	@Test
	public void exportLibraryTables() throws Exception {
		Sheet sheet = exported(run("GetTableMetaData", "GEISDTT", "OK", null, "OK"), "GEISDTT_tables_metadata.xls").getSheet(0);
		assertEquals("Table Name|Remarks", row(sheet, 0));
		assertEquals("ARTIKEL|Artikelstamm", row(sheet, 1));
		assertEquals("NOTIZ|Notizen", row(sheet, 3));
	}

	@Test
	public void harmlessMistakes() throws Exception {
		assertEquals(List.of("Select a Database: Which Database?", "Info: GEISLEER is empty."), run("GetMetaData", "GEISLEER", "OK", null, "OK"));
		assertEquals(List.of("Select a Database: Which Database?", "Info: No tables found for GEISLEER."), run("GetMetaDataTable", "GEISLEER", "OK", null, "OK"));
		assertEquals(List.of("Select a Database: Which Database?"), run("GetTableMetaData", null, "Cancel"));
		assertFalse(new File(HOME, "GEISLEER_tables_metadata.xls").exists());
	}

	@Test
	public void failedExportIsNoSuccess() throws Exception {
		// a folder stands where the workbook goes: each export says so instead of "Done"
		String[][] exports = { { "GetMetaData", "GEISDTT_metadata.xls" }, { "GetMetaDataTable", "GEISDTT_AUFPOS_metadata.xls" }, { "GetTableMetaData", "GEISDTT_tables_metadata.xls" } };
		for (String[] export : exports) {
			// A folder with the workbook's name makes writing the file fail. A leftover file or
			// empty folder of that name is deleted first so that mkdir can succeed.
			File folder = new File(HOME, export[1]);
			folder.delete();
			assertTrue(folder.mkdir());
			try {
				List<String> texts = export[0].equals("GetMetaDataTable") ? run(export[0], "GEISDTT", "OK", "AUFPOS", "OK", null, "OK") : run(export[0], "GEISDTT", "OK", null, "OK");
				// The dialog texts are passed as the failure message so that an unexpected
				// sequence can be seen.
				assertTrue(texts.get(texts.size() - 1).startsWith("Error: Couldn't export " + HOME + "\\" + export[1]), texts.toString());
			} finally {
				folder.delete();
			}
		}
	}

	private static void newestVersion(String version) throws Exception {
		Connection con = Tools.getConnection();
		// Sets the newest version key for this plugin in the parameter table, then commits so the
		// job reads the change over its own connection.
		con.createStatement().executeUpdate("UPDATE GEISDTA.GXPADAT SET PAKEY1 = '" + version + "' WHERE PAID = 25834 AND PAWERT = 'CYNEBEX'");
		con.commit();
		con.close();
	}

	@Test
	public void updateCheck() throws Exception {
		String ask = "Update: A Plugin-Update is available, do you want to continue [Yes] or to update [No] ?";
		try {
			// A newer stored version makes the job ask before running. Yes continues to the input,
			// and No ends the job after the question.
			newestVersion("6");
			assertEquals(List.of(ask, "Input: Calculate single figure checksum of:", "Message: 7"), run("ChecksumSingleFigure", null, "Yes", "12345", "OK", null, "OK"));
			assertEquals(List.of(ask), run("ChecksumSingleFigure", null, "No"));
		} finally {
			// Restored in finally so that later tests do not see the update question.
			newestVersion("5");
		}
		// With the version restored the question is gone, and the first dialog is the input.
		assertEquals("Input: Calculate single figure checksum of:", run("ChecksumSingleFigure", null, "Cancel").get(0));

		// no database: the job does nothing
		String dir = System.getProperty("AS400_STUB_DIR");
		System.setProperty("AS400_STUB_DIR", "/proc/no-database");
		try {
			assertEquals(List.of(), run("ChecksumSingleFigure"));
		} finally {
			// Restores the stub directory so that later tests reach the sample database again.
			System.setProperty("AS400_STUB_DIR", dir);
		}
	}
}
