/*
 * Strips trailing whitespace from each line of the selected Java sources or workspace files and
 * writes them back in place. execute runs the plugin's up-to-date check, releasing the shared
 * Tools.con afterwards, then handles each selected element on its own. One success message or one
 * warning is shown after the loop.
 */
package cynebex.popup.actions;

import cynebex.Tools;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class WhiteSpaceAction extends AbstractHandler {	

	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// The finally clause rolls back and closes the shared connection whether or not the check
		// returns early.
		try {
			if (Tools.isNotUpToDate())
				return null;
		} finally {
			try {
				if (Tools.con != null && !Tools.con.isClosed()) {
					try {
						Tools.con.rollback();
						Tools.con.close();					
					} catch (SQLException e) {}
					Tools.con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		Shell shell = HandlerUtil.getActiveShell(event);
		ISelection selection = HandlerUtil.getActiveMenuSelection(event);
		
		boolean ok = false;
		List<?> list = ((IStructuredSelection)selection).toList();		
		for(Object object : list){			
			String file = null;
			
			if (object instanceof ICompilationUnit) {
				file = ((ICompilationUnit)object).getResource().getRawLocation().toString().trim();
			} else if (object instanceof File) {
				file = ((File)object).getRawLocation().toString().trim();
			}
			
			
			// Selected elements of other types are skipped without a message.
			if (file == null) 
				continue;
			
			try {
				String text = Tools.read(file);
				
				// trims the trailing whitespace of every line
				StringBuilder fileAsString = new StringBuilder(text.length());
				// The limit -1 keeps trailing empty strings, so "a \nb\t\n" splits into "a ",
				// "b\t" and "", which are rebuilt as "a\nb\n\n".
				for (String line : text.split("\n", -1)) {					
					fileAsString.append(Tools.trimEnd(line));
					fileAsString.append('\n');
				}
				
				// Removes the newline appended after the last piece, giving "a\nb\n", so a final
				// newline in the file is kept as it was.
				fileAsString.setLength(fileAsString.length() - 1);
				
				
				Tools.writeNoPathCreation(file, fileAsString.toString());				
				// Refreshes the project so the workspace picks up the rewritten file.
				Tools.getCurrentSelectedProject().refreshLocal(IProject.DEPTH_INFINITE, null);
				
				ok = true;
			} catch (Exception e) {
				MessageDialog.openError(shell, "Exception", "Exception!\n " + e.getMessage());
			}
		}						
		
		// ok becomes true once any file was written, so a single success among failures still
		// reports Done.
		if (ok)
			MessageDialog.openInformation(shell, "Success", "Done!");
		else
			MessageDialog.openWarning(shell, "Error", "Couldn't trim selected files");		
		
		return null;
	}	
}
