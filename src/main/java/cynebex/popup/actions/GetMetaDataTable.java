/*
 * Exports the column metadata of one table, picked from a chosen database, to an Excel sheet in
 * the home directory, then opens it. execute or main starts getMetaData, which asks first for a
 * database and then for a table. getMetaDataExcel then writes a single sheet. The static shell
 * field again selects SWT or Swing dialogs, and the shared Tools.con is closed after each run.
 */
package cynebex.popup.actions;

import cynebex.Activator;
import cynebex.Tools;

import java.awt.Desktop;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class GetMetaDataTable extends AbstractHandler {

	/**
	 * Exits with 0 after getMetaData returns and with -1 if it throws.
	 */
	public static void main(String[] args) {
		try {
			new GetMetaDataTable().getMetaData();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}finally {
			try {
				if (Tools.con != null && !Tools.con.isClosed()) {
					try {
						Tools.con.rollback();
						Tools.con.close();
					} catch (SQLException se) {
					} 
					Tools.con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Returns before any database work when Tools.isNotUpToDate is true; the shell is stored
		// only after this check.
		if (Tools.isNotUpToDate() ) 
			return null;
		
		shell = HandlerUtil.getActiveShell(event);

		// Whatever getMetaData does, the finally block rolls back, closes and clears the static
		// Tools.con.
		try {
			getMetaData();
		} finally {
			try {
				if (Tools.con != null && !Tools.con.isClosed()) {
					try {
						Tools.con.rollback();
						Tools.con.close();
					} catch (SQLException se) {
					} 
					Tools.con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Static and set only by execute, so a run through main uses the Swing dialogs on
	 * Activator.frame.
	 */
	private static Shell shell = null; // Used for .openInformation(..) and so on..

	private void getMetaData() {
		String[] dbs = null;

		try {
			dbs = Tools.getDBs();
		} catch (Exception e) {
			// handled below as "no databases"
		}

		// A Tools.getDBs call that throws is treated the same as finding no databases.
		if (dbs == null || dbs.length == 0) {
			
			if (shell != null)
				MessageDialog.openInformation(shell, "Info", "Couldn't find any databases, go sure your AS400 driver does exist and read the plugin documentation!");
			else
				JOptionPane.showMessageDialog(Activator.frame, "Couldn't find any databases, go sure your AS400 driver does exist and read the plugin documentation!");
			
			return;
		} else {

			String db = (String) JOptionPane.showInputDialog(Activator.frame, "Which Database?", "Select a Database", JOptionPane.PLAIN_MESSAGE, null, dbs, "GEISDTT");
			
			dbs = null;

			if (db == null)
				return;
			
			// Cuts the entry at the first " - "; without that separator, substring(0, -1) throws.
			db = db.substring(0, db.indexOf( " - "));

			String[] tables = Tools.getTables(db);
				
			// Tables are listed only for the chosen database, and an empty result stops with a
			// message.
			if (tables == null || tables.length == 0) {
				if (shell != null) 
					MessageDialog.openError(shell, "Info", "No tables found for " + db + '.');
				else
					JOptionPane.showMessageDialog(Activator.frame, "No tables found for " + db + '.');
				
				return;
			} else {
	
				// The first table is preselected. Cancelling gives null, and a blank choice is
				// ignored too.
				String table = (String) JOptionPane.showInputDialog(Activator.frame, "Which Table?", "Select a Table", JOptionPane.PLAIN_MESSAGE, null,tables, tables[0]);

				tables = null;
				
				if (table == null || table.trim().isEmpty())
					return;

				// Same cut as for the database, so "T1 - text" becomes "T1" before the export.
				table = table.substring(0, table.indexOf( " - "));
				getMetaDataExcel(table, db);
			} 
		}
	}

	public void getMetaDataExcel(String table, String db) {
		Connection jdbc = null;
		WritableWorkbook workbook = null;
		// The file name joins database and table, so ABC and T1 give ABC_T1_metadata.xls, placed
		// after a backslash in the home directory.
		String outputFilePath = FileSystemView.getFileSystemView()
				.getHomeDirectory() + "\\" + db + '_' + table + "_metadata.xls";

		try {

			jdbc = Tools.getConnection();
			Statement stmt = jdbc.createStatement();
			// The "%" pattern matches every column of the table. Indexes 4, 6, 5, 7, 9 and 12 of
			// the standard getColumns result fill name, type name, type code, size, scale and
			// remark.
			ResultSet rs = jdbc.getMetaData().getColumns("GEISDB01", db,
					table, "%");

			// for excel
			workbook = Workbook.createWorkbook(Tools.file(outputFilePath));            
			WritableSheet sheet = workbook.createSheet(table, 0);

			// header
			sheet.setColumnView(0, 13);
			sheet.addCell(new Label(0, 0, "Column Name"));
			sheet.setColumnView(1, 18);
			sheet.addCell(new Label(1, 0, "Column Type Name"));
			sheet.setColumnView(2, 12);
			sheet.addCell(new Label(2, 0, "Column Type"));
			sheet.setColumnView(3, 8);
			sheet.addCell(new Label(3, 0, "Precision"));
			sheet.setColumnView(4, 5);
			sheet.addCell(new Label(4, 0, "Scale"));
			sheet.setColumnView(5, 50);
			sheet.addCell(new Label(5, 0, "Remark"));

			// Row 0 holds the header, so column rows start at 1.
			int i = 1;
			while (rs.next()) {

				sheet.addCell(new Label(0, i, rs.getString(4)));
				sheet.addCell(new Label(1, i, rs.getString(6)));
				sheet.addCell(new jxl.write.Number(2, i, rs.getInt(5)));
				sheet.addCell(new jxl.write.Number(3, i, rs.getInt(7)));
				sheet.addCell(new jxl.write.Number(4, i, rs.getInt(9)));
				sheet.addCell(new Label(5, i, rs.getString(12)));

				i++;

			}

			// The workbook is written and closed before the result set and statement are closed;
			// an exception in any of these steps goes to the catch.
			workbook.write();
			workbook.close();
			
			if (rs != null ) {
				rs.close();
				rs = null;
			}
			
			if (stmt != null ) {
				stmt.close();
				stmt = null; // Help GC
			}
		} catch (Exception e) {
			// On failure the workbook is closed if it was created, the error is shown with the
			// path, and the method returns without opening the file.
			e.printStackTrace();
			try {
				if (workbook != null)
					workbook.close();
			} catch (Exception ce) {}
			if (shell != null)
				MessageDialog.openError(shell, "Error", "Couldn't export " + outputFilePath + "\n" + e.getMessage());
			else
				JOptionPane.showMessageDialog(Activator.frame, "Couldn't export " + outputFilePath + "\n" + e.getMessage());
			return;
		}
		
		// If the desktop cannot open the file, the IOException falls back to a plain done message
		// with the path.
		try {
			Desktop.getDesktop().open(Tools.file(outputFilePath));
		} catch (IOException e) {
			if (shell != null)
				MessageDialog.openInformation(shell, "Info", "Done, exported " + outputFilePath);
			else
				JOptionPane.showMessageDialog(Activator.frame, "Done, exported " + outputFilePath);
		}
	}
}
