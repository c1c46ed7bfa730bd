/*
 * Adds a comment header with a "Program changes" table to each Java source file chosen in a
 * context menu. execute first calls Tools.isNotUpToDate and returns early if it reports true;
 * whatever the outcome, it then rolls back, closes and clears the shared Tools.con. For each
 * compilation unit in the selection it calls createOutput. createOutput reads the file text and
 * finds where the first type declaration starts. It then picks an anchor line before that point
 * (the last import, else the package line), inserts the header after it, writes the file back and
 * refreshes the project.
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
 * Add programmer header with changes section for programmers
 */
public class AddHeaderAction extends AbstractHandler {
	
	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		// The finally block runs whether the check returns true, returns false or throws, so
		// Tools.con is never left open by this handler; exceptions from rollback or close are
		// swallowed and the field is nulled anyway.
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
		// The cast assumes the command was invoked from a context menu that carries a structured
		// selection.
		IStructuredSelection selection =(IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);
		@SuppressWarnings("rawtypes")
		List list=selection.toList();
		// Each selected element is handled on its own, so an exception for one shows an error
		// dialog and the loop moves on to the next.
		for (Object o : list) {
	   		try{
	   			if(o instanceof ICompilationUnit){ //add header to the source file
	   				createOutput(shell, o);
	   			} else MessageDialog.openInformation(shell, "Info", "Please select Java source file");
	   		} catch (Exception ex) {
	   			MessageDialog.openError(shell, "Fehler", "Fehler " +ex.getMessage());
	   		}   	
		}
		return null;
   }

	private void createOutput(Shell shell, Object element) {
		final ICompilationUnit cu = (ICompilationUnit) element;
		String file = cu.getResource().getRawLocation().toString();
		try {
			
			String fileAsString = Tools.read(file);
			
			// The header built below contains this exact line, so a file that already received it
			// is refused rather than given a second header.
			if (fileAsString.contains("* Program changes\n")){
				MessageDialog.openError(shell, "Error", "Already existing!");
				return;
			}
			
			//find first class
			int index = fileAsString.length();
			int b = 0;
			// index starts at the text length and each search below lowers it only on an earlier
			// match, so it ends at the smallest position of any listed phrase; e.g. "public class"
			// at 120 and "private enum" at 300 give 120, and no match leaves the whole text as the
			// prefix.
			b=fileAsString.indexOf("public class");
			if (b!=-1) index = b;
			b=fileAsString.indexOf("public final class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public final static class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public static final class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private final class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private final static class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private static final class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public abstract class");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private abstract class");
			if (b!=-1 && b<index) index = b;
			
			//find first interface
			b=fileAsString.indexOf("public interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public final interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public final static interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public static final interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private final interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private final static interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private static final interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public abstract interface");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private abstract interface");
			if (b!=-1 && b<index) index = b;
			
			//find first enum
			b=fileAsString.indexOf("public enum");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private enum");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("public final enum");
			if (b!=-1 && b<index) index = b;
			b=fileAsString.indexOf("private final enum");
			if (b!=-1 && b<index) index = b;
			
			
			
			// Everything before the first declaration; when it is empty, the trimmed header is
			// placed at the very start of the file instead.
			String anchor = fileAsString.substring(0,index).trim();
			// The author line takes the JVM's user.name system property at the moment the command
			// runs.
			String header = "\n\n/**\n * DE: \n *\n * EN: \n * \n * \n * Program changes\n * **************************************************************************************\n * Date\t\t\t* Ticket\t* KonzFirm\t* Responsible\t* programmer    *\n * Change\t\t\t\t\t\t\t\t\t\t*\n"+ 
			" * **************************************************************************************\n *\n * @author " +  System.getProperty("user.name") +
			"\n * @version 1.0\n *\n */";
			
			
			
			//check if other imports
			if (!anchor.isEmpty()){
				// Narrows the prefix to the text from the last "import" onward or, if there is
				// none, to the text from a line starting with "package ".
				int y = anchor.lastIndexOf("import"); //get imports
				if(y>-1){
					anchor = anchor.substring(y).trim();
				} else if (anchor.indexOf("\npackage ")>-1){ //a comment before the package line
					anchor = anchor.substring(anchor.indexOf("\npackage ")).trim();
				}
				
				// Keeps only the first line, so the anchor becomes a single statement such as
				// "import java.util.List;".
				y = anchor.indexOf('\n'); //if there are imports and package, only use imports
				if(y>-1){
					anchor = anchor.substring(0, anchor.indexOf('\n')).trim();
				}
				
				// The header goes directly after the first occurrence of the anchor; e.g. anchor
				// "package a;" found at 0 gives at = 10, so the package line stays first.
				int at = fileAsString.indexOf(anchor) + anchor.length(); // only the first occurrence is the anchor
				fileAsString = fileAsString.substring(0, at) + header + fileAsString.substring(at);
			} else fileAsString = header.trim() + "\n\n" + fileAsString;
			
			
			Tools.writeNoPathCreation(file, fileAsString);
		   	// Refreshing the whole project lets the workspace see the file that was changed on
		   	// disk.
		   	Tools.getCurrentSelectedProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e){
			// Failures are reported here and not rethrown, so the error dialog in execute never
			// sees them.
			MessageDialog.openError(shell, "Fehler", "Fehler!\n" +e.getMessage());
		} 
	}
}
