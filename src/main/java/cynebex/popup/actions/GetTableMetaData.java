/*
 * Exports the table names and remarks of one chosen database schema to a spreadsheet in the user's
 * home directory, then opens it. Both the Eclipse command entry (execute) and the standalone main
 * run getTableMetaData, which asks for a database and hands its name to getTablesExcel. The static
 * shell decides which dialogs are used: once execute has set it, Eclipse dialogs appear, otherwise
 * Swing dialogs parented on Activator.frame. After the export, execute rolls back and closes the
 * shared Tools.con and clears the field.
 */
package cynebex.popup.actions;

import cynebex.Activator;
import cynebex.Tools;

import java.awt.Desktop;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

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

public class GetTableMetaData extends AbstractHandler {
	
	/**
	 * Runs the export outside the workbench, so shell stays null and every message goes through
	 * Swing; exits with status 0 when getTableMetaData returns and -1 when it throws.
	 */
	public static void main(String[] args) {
		
		try {
			new GetTableMetaData().getTableMetaData();
			System.exit(0);
		} catch (Exception err) {
			err.printStackTrace();
			System.exit(-1);
		} finally 
    	{
			try {
				if (Tools.con != null && !Tools.con.isClosed()) {
					try {
						Tools.con.rollback();
						Tools.con.close();			
					} catch (SQLException e1) {					
					}
					Tools.con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
		
		
	}

	
	
	/**
	 * The constructor.
	 */
	public GetTableMetaData() {
		super();
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Stops without exporting when the plugin's up-to-date check reports that it is not
		// current.
		if (Tools.isNotUpToDate())
			return null;
		
		// Stored in the static field so that getTableMetaData and getTablesExcel, which take no
		// shell argument, choose Eclipse dialogs over Swing ones.
		shell = HandlerUtil.getActiveShell(event);		
						
		try {
			getTableMetaData();			
		} finally {
	    	// Rolls back and closes the shared connection even when the export throws; a failing
	    	// rollback or close is ignored and the field is still set to null, so later callers do
	    	// not find a stale connection there.
	    	try {
				if (Tools.con != null && !Tools.con.isClosed()) {
					try {
						Tools.con.rollback();
						Tools.con.close();			
					} catch (SQLException e1) {
						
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
	 * Null until execute runs; while it is null, messages go to JOptionPane with Activator.frame
	 * as parent.
	 */
	private static Shell shell = null;
	
	
	

	private void getTableMetaData() {

		String[] dbs = null;
		
		// Any failure while listing databases is treated like an empty list and reported by the
		// same message below.
		try {
			dbs = Tools.getDBs();
		} catch (Exception e) {
			
		}
		if (dbs == null || dbs.length == 0) {
			
			if (shell != null)
				MessageDialog.openInformation(shell, "Info", "Couldn't find any databases, go sure your AS400 driver does exist and read the plugin documentation!");
			else
				JOptionPane.showMessageDialog(Activator.frame, "Couldn't find any databases, go sure your AS400 driver does exist and read the plugin documentation!");
			
			
		} else {
			
			// With an array of choices the user can only pick one of the dbs entries, and the
			// result is null on cancel.
			String db = (String)JOptionPane.showInputDialog(Activator.frame, 
	                "Which Database?", "Select a Database",JOptionPane.PLAIN_MESSAGE,
	                null, dbs, "GEISDTT");
			
			
			// dialog was cancelled
			if (db == null) {			
				return;
			}
			
			// Keeps the text before the first " - ", so an entry "ABC - Sales data" yields "ABC";
			// each entry is expected to contain that separator.
			db = db.substring(0, db.indexOf(" - "));
			getTablesExcel(db);
			
		}	
		
		
	}

	
	
	/**
	 * 
	 * exports the tables of the given database with their remarks to an Excel file
	 * in the home directory and opens it.
	 * 
	 * 
	 * @param db
	 */
	@SuppressWarnings("resource")
	private void getTablesExcel(String db) {
		// The name is built from the database name, e.g. db ABC gives ABC_tables_metadata.xls,
		// joined to the home directory with a backslash.
		String outputFilePath = FileSystemView.getFileSystemView().getHomeDirectory() + "\\" + db + "_tables_metadata.xls";
		
		Connection jdbc = null;		
			
	    WritableWorkbook workbook = null;
		try {			
			workbook = Workbook.createWorkbook(Tools.file(outputFilePath));
			
			jdbc = Tools.getConnection();
			
			// Row 0 holds the headers, with column 0 at width 15 for names and column 1 at width
			// 60 for remarks.
			WritableSheet sheet = workbook.createSheet(db, 0);
			sheet.setColumnView(0, 15);
			sheet.addCell(new Label(0, 0, "Table Name"));
			sheet.setColumnView(1, 60);
			sheet.addCell(new Label(1, 0, "Remarks"));
			
			
			
			// Passes db as the schema pattern with no table-name filter, so every table in that
			// schema is listed; the type filter leaves out views and other object types.
			ResultSet rs = jdbc.getMetaData().getTables("GEISDB01", db, null, new String[]{"TABLE"});
	    		
    		// Data rows start at 1, below the header row.
    		int i = 1;
    		while (rs.next()) {
    			// Columns 3 and 5 of the JDBC getTables result are TABLE_NAME and REMARKS.
    			sheet.addCell(new Label(0, i, rs.getString(3))); // Table Name
    			sheet.addCell(new Label(1, i, rs.getString(5))); // Remarks
    			i++;
    		}
    		
    		
    		// The workbook must be written and closed before the file is opened below; a failure
    		// here is rethrown so the outer handler reports it to the user.
    		try {
				workbook.write(); 
	    		workbook.close();
	    		
			} catch (Exception e) {				
				e.printStackTrace();
				throw e;
			} 
    		
    		
    		if (rs != null) {        		
        		rs.close();
        		rs = null;
        	}
    		
    		
			 // If the desktop cannot open the file, the user is told where it was saved instead of
			 // getting an error.
			 try {
				Desktop.getDesktop().open(Tools.file(outputFilePath));
			} catch (IOException e) {	
				if (shell != null)
					MessageDialog.openInformation(shell, "Info", "Done, exported " + outputFilePath);
				else
					JOptionPane.showMessageDialog(Activator.frame, "Done, exported " + outputFilePath);
			}
			 
							
		} catch (Exception e) {			
			// Closes the workbook left open by the failure, ignoring any close error, then shows
			// the path and the exception message.
			e.printStackTrace();
			try {
				if (workbook != null)
					workbook.close();
			} catch (Exception ce) {}
			if (shell != null)
				MessageDialog.openError(shell, "Error", "Couldn't export " + outputFilePath + "\n" + e.getMessage());
			else
				JOptionPane.showMessageDialog(Activator.frame, "Couldn't export " + outputFilePath + "\n" + e.getMessage());
		}
		
	
		
		
	}
}
