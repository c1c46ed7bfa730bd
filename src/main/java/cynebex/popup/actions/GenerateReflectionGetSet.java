/*
 * Adds reflection-based accessor methods to each Java source file picked in the context menu.
 * execute first clears the shared Tools connection, then passes each selected compilation unit to
 * createOutput. createOutput reads the file as text, inserts generated set, get and getType
 * methods before its last closing brace, writes the file back and refreshes the project.
 * Selections that are not Java files only get an info dialog.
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

public class GenerateReflectionGetSet extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// When Tools.isNotUpToDate returns true the handler stops. The finally block runs either
		// way: it rolls back and closes the static Tools.con, then sets it to null so no closed
		// connection stays in the shared field.
		try {
			if (Tools.isNotUpToDate() ) 
				return null;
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

		Shell shell = HandlerUtil.getActiveShell(event);
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);

		List<?> selectedFiles = selection.toList();

		// Each selected element is handled in its own try, so an exception on one file shows an
		// error dialog and the loop moves on to the next.
		for (Object element : selectedFiles) {
			try {

				if (element instanceof ICompilationUnit)  // Only .java files..
					createOutput(shell, element);
				else
					MessageDialog.openInformation(shell, "Info", "Please select Java file");

			} catch (Exception e) {
				MessageDialog.openError(shell, "Fehler", "Fehler " + e.getMessage());
			}
		}

		return null;
	}

	@SuppressWarnings("restriction")
	private void createOutput(Shell shell, Object element) {
		ICompilationUnit cu = (ICompilationUnit) element;
		// Tools.read and Tools.writeNoPathCreation below work on this path string as plain text,
		// not on the compilation unit.
		String file = cu.getResource().getRawLocation().toString(); // FILE NAME
		
		try {
			String fileAsString = Tools.read(file);

			// The last '}' is taken as the end of the top-level type, and the generated text
			// replaces it. The generated set converts the value by the field's declared type
			// (String, Long, Integer, Double; blank Integer or Double input becomes 0) and does
			// nothing for null values. The generated get returns "" for a blank name or a null
			// result, and getType returns the field's type name. Names are lowercased and looked
			// up with getField, which finds public fields only. get calls CCTools.getValueOf, so
			// the target file must see that type. Running the action twice on one file appends a
			// second copy of these methods.
			int where = fileAsString.lastIndexOf('}');  // Find ending!

			// everything after the final }
			String afterEnd = "";
			// Whatever follows the final brace is kept and reattached after the new closing brace.
			// For "class A { }\n" the brace is at index 10 and afterEnd is "\n". A file with no
			// '}' gives -1, so substring(0, -1) throws and the error dialog is shown.
			if (where < fileAsString.length())
				afterEnd = fileAsString.substring(where+1);
			
			// append what we gonna append
			fileAsString = fileAsString.substring(0,where) 
			

					+ "\n\tpublic void set(String fieldname, Object value) {\t\t"
					+ "\n\t\t\ttry {"
					+ "\n\t\t\t\tif (value != null) {"
					+ "\n\t\t\t\t\t"
					+ "\n\t\t\t\t\tif (this.getClass().getField(fieldname.toLowerCase()).getType().getName().equals(\"java.lang.String\")  ) {"
					+ "\n\t\t\t\t\t\tthis.getClass().getField(fieldname.toLowerCase()).set(this, value);\t"
					+ "\n\t\t\t\t\t\t"
					+ "\n\t\t\t\t\t} else if (this.getClass().getField(fieldname.toLowerCase()).getType().getName().equals(\"java.lang.Long\")  ) {"
					+ "\n\t\t\t\t\t\t"
					+ "\n\t\t\t\t\t\tif (value == null)"
					+ "\n\t\t\t\t\t\t\tvalue = 0;"
					+ "\n\t\t\t\t\t\t"
					+ "\n\t\t\t\t\t\tthis.getClass().getField(fieldname.toLowerCase()).set(this, Long.parseLong(value.toString()));\t"
					+ "\n\t\t\t\t\t} else if (this.getClass().getField(fieldname.toLowerCase()).getType().getName().equals(\"java.lang.Integer\")  ) {"
					+ "\n\t\t\t\t\t\tif (value.toString().trim().length() == 0)"
					+ "\n\t\t\t\t\t\t\tvalue = 0;"
					+ "\n\t\t\t\t\t\t"
					+ "\n\t\t\t\t\t\tthis.getClass().getField(fieldname.toLowerCase()).set(this, Integer.parseInt(value.toString()));\t"
					+ "\n\t\t\t\t\t} else if (this.getClass().getField(fieldname.toLowerCase()).getType().getName().equals(\"java.lang.Double\")  ) {"
					+ "\n\t\t\t\t\t\tif (value.toString().trim().length() == 0)"
					+ "\n\t\t\t\t\t\t\tvalue = 0.0;"
					+ "\n\t\t\t\t\t\t"
					+ "\n\t\t\t\t\t\tthis.getClass().getField(fieldname.toLowerCase()).set(this, Double.parseDouble(value.toString()));\t"
					+ "\n\t\t\t\t\t}  else if (this.getClass().getField(fieldname.toLowerCase()).getType().getName().equals(\"java.util.Date\")  ) {"
					+ "\n\t"
					+ "\n\t\t\t\t\t} else {"
					+ "\n\t\t\t\t\t\tthis.getClass().getField(fieldname.toLowerCase()).set(this, value);"
					+ "\n\t\t\t\t\t}"
					+ "\n\t\t\t\t\t"
					+ "\n\t\t\t\t\t"
					+ "\n\t\t\t\t\t"
					+ "\n\t\t\t\t}"
					+ "\n\t\t\t} catch (Exception e) {"
					+ "\n\t\t\t\te.printStackTrace();"
					+ "\n\t\t\t}"
					+ "\n\t}"
					+ "\n\t"
					+ "\n\tpublic Object get(String fieldname) {"
					+ "\n\t\tObject result = null;"
					+ "\n\t\t"
					+ "\n\t\ttry {"
					+ "\n\t\t\t"
					+ "\n\t\t\tif (fieldname == null || fieldname.trim().length() == 0)"
					+ "\n\t\t\t\treturn \"\";"
					+ "\n\t\t\t"
					+ "\n\t\t\tresult = CCTools.getValueOf(this, fieldname.toLowerCase());\t"
					+ "\n\t\t\t"
					+ "\n\t\t\tif (result == null)"
					+ "\n\t\t\t\tresult = \"\";"
					+ "\n\t\t\t"
					+ "\n\t\t\t"
					+ "\n\t\t} catch (Exception e) {"
					+ "\n\t\t\te.printStackTrace();"
					+ "\n\t\t}"
					+ "\n\t\treturn result;"
					+ "\n\t}"
					+ "\n\t"
					+ "\n\tpublic String getType(String fieldname) {"
					+ "\n\t\tString result = null;"
					+ "\n\t\ttry {"
					+ "\n\t\t\t"
					+ "\n\t\t\tif (fieldname == null || fieldname.trim().length() == 0)"
					+ "\n\t\t\t\treturn \"\";"
					+ "\n\t\t\t"
					+ "\n\t\t\tresult = this.getClass().getField(fieldname.trim().toLowerCase()).getType().getName();\t"
					+ "\n\t\t} catch (Exception e) {"
					+ "\n\t\t\te.printStackTrace();"
					+ "\n\t\t}"
					+ "\n\t\treturn result;"
					+ "\n\t}"

			+ "\n\n}" + afterEnd;

			// Replace Public
			fileAsString = fileAsString.replaceFirst("private static final long serialVersionUID", "public static final long serialVersionUID");

			// Before this write, replaceFirst turned only the first private serialVersionUID
			// declaration into a public one. The whole file is then overwritten in place, and the
			// project is refreshed to infinite depth so the workspace sees the new content.
			Tools.writeNoPathCreation(file, fileAsString);
			Tools.getCurrentSelectedProject().refreshLocal(IResource.DEPTH_INFINITE, null); 

		} catch (Exception e) {
			// Read, write and refresh failures all end here and are reported to the user; the file
			// keeps its old content only if the failure came before the write call.
			MessageDialog.openError(shell, "Error", "Error!\n " + e.getMessage());
		}
	}

}
