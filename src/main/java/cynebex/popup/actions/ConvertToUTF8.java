/*
 * Rewrites each Java source file chosen in a context menu by reading its text with Tools.read and
 * writing it back through Tools.writeUTF8, then refreshing the project. execute applies the same
 * update check and Tools.con rollback-and-close step as the other handlers, then passes each
 * compilation unit in the selection to createOutput.
 */
package cynebex.popup.actions;

import cynebex.Tools;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Convert files/classes to UTF8
 */
public class ConvertToUTF8 extends AbstractHandler {
	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		try {
			if (Tools.isNotUpToDate()) return null;
		} finally {
			try{
				if (Tools.con!=null && !Tools.con.isClosed()){
					try{
						Tools.con.rollback();
						Tools.con.close();
					} catch (SQLException e){}
					Tools.con=null;
				}
			} catch (SQLException e){ e.printStackTrace();}
		}
		Shell shell = HandlerUtil.getActiveShell(event);
		
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);

		@SuppressWarnings("rawtypes")
		List list = selection.toList();
		
		for (Object o : list){
			try {
				// Any other kind of element gets an info dialog naming its class, and the loop
				// continues with the next one.
				if (o instanceof ICompilationUnit) { // convert the source file
					createOutput(shell, o);
				} else MessageDialog.openInformation(shell, "Info", "Please select Java file, not a " + o.getClass().getCanonicalName());
			} catch (Exception ex){
				MessageDialog.openError(shell, "Fehler", "Fehler " + ex.getMessage());
			}
		}
		return null;
	}
	
	private void createOutput (Shell shell, Object element){
		final ICompilationUnit cu = (ICompilationUnit) element;
		// The raw location is the file's path on disk, which the Tools read and write calls take
		// as a string.
		String file = cu.getResource().getRawLocation().toString();
		
		try {
			String fileAsString = Tools.read(file);
			// The text is not changed in between; only the writing step differs from the reading
			// step.
			Tools.writeUTF8(file, fileAsString);
		   	// The project refresh makes the workspace pick up the file rewritten outside its
		   	// resource API.
		   	Tools.getCurrentSelectedProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e){
			// Errors are handled per file here, so one failed file does not stop the rest of the
			// selection.
			MessageDialog.openError(shell, "Error", "Error!\n " + e.getMessage());
		}
	}
}
