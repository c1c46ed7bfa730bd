/*
 * Registers a selected Java source file as a managed bean by appending a managedbean element to
 * the dispatcherinfo.xml of its source tree. execute first runs the up-to-date check and releases
 * the shared Tools.con afterwards, then passes each selected compilation unit to createOutput;
 * other selected elements get an info message. createOutput reads the class text, takes the bean
 * name from the CCGenClass expressionBase attribute and the qualified class name from the package
 * line and the file name, rewrites the XML and refreshes the project.
 */
package cynebex.popup.actions;

import cynebex.Tools;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class LinkClassWithManagedbeans extends AbstractHandler {
	
	/**
	 * The constructor.
	 */
	public LinkClassWithManagedbeans() {
		super();
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// The finally clause closes the connection whether the check returns early or not, so the
		// rest of the handler runs without an open Tools.con.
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
		
		// The cast assumes the menu selection is structured; each element is processed on its own,
		// so one failing file shows an error and the loop moves on.
		List<?> list = ((IStructuredSelection)selection).toList();
		for (Object object : list) {
			try {
				if (object instanceof ICompilationUnit) {
					ICompilationUnit javaFile = (ICompilationUnit)object;		
					createOutput(shell, javaFile);
				} else 
					MessageDialog.openInformation(shell, "Info", "Please select a Java source file");
			} catch (Exception e) {
				MessageDialog.openError(shell, "Error", "Error " + e.getMessage());
			}
		}
		return null;
	}
	
	
	
	

	/**
	 * adds the managed bean of the given CCGenClass to the dispatcherinfo.xml.
	 * 
	 * @param shell
	 * @param javaFile
	 */
	private void createOutput(Shell shell, ICompilationUnit javaFile) {
		String file = javaFile.getResource().getRawLocation().toString();
		String fileAsString; 
		
		
		// Step counter shown in the error dialog, telling how far createOutput got before an
		// exception.
		int i = 0;
		try {
			fileAsString = Tools.read(file);		
			
			i = 1;
			
			// Only this exact spelling, with one space before the parenthesis, is recognised.
			if (fileAsString.contains("@CCGenClass (expressionBase=\"") == false) {
				i = 2;
				MessageDialog.openError(shell, "Error", "This is no CCGenClass");
				return;
			}
			
			
			
			i = 3;
			// 29 is the length of the searched marker, so index points at the first character of
			// the attribute value.
			int index = fileAsString.indexOf("@CCGenClass (expressionBase=\"") + 29;
			
			i = 4;
			String expression = fileAsString.substring(index);
			
			i = 5;
			index = expression.indexOf('"');
			
			i = 6;
			expression = expression.substring(0, index);
			
			// Drops everything up to the first dot and the final character, e.g. a value
			// "#{demo.bean}" becomes "bean".
			expression = expression.substring(expression.indexOf('.') + 1, expression.length() - 1);
			
			
			i = 7;
			// Keeps the path up to and including the first "/src", so "/ws/app/src/pkg/A.java"
			// maps to "/ws/app/src/managedbeans/dispatcherinfo.xml".
			String dispatcherInfoFile = file.substring(0, file.indexOf("/src") + 4) + "/managedbeans/dispatcherinfo.xml";
			
			
			
			i = 8;
			// Adding 8 skips "package" and the space after it, then the text is cut at the
			// semicolon; the first occurrence of the word in the file is used.
			String packageName = fileAsString.substring(fileAsString.indexOf("package") + 8);
			packageName = packageName.substring(0, packageName.indexOf(';'));
			
			
			
			i = 9;
			// The class name is the file name without its extension, taken from the path after the
			// last slash.
			String classname = file.substring(file.lastIndexOf("/") + 1);
			classname = classname.substring(0, classname.lastIndexOf('.'));
			
			
			
			i = 10;
			String dispatcherinfo = Tools.read(dispatcherInfoFile);
			
			
			i = 11;
			// Everything from the last closing root tag on is dropped, and the new element is
			// added before a freshly written closing tag; an existing entry with the same name is
			// not looked for, so each run appends one more element.
			dispatcherinfo = dispatcherinfo.substring(0, dispatcherinfo.lastIndexOf("</dispatcherinfo>")).trim();
			dispatcherinfo = dispatcherinfo + "\r\n\t<managedbean name=\"" + expression + "\" class=\"" + packageName + '.' + classname + "\"/>\r\n\r\n</dispatcherinfo>";
			
			
			
			i = 12;	
			Tools.writeNoPathCreation(dispatcherInfoFile, dispatcherinfo);
			
			i = 13;	
			// The refresh lets the workspace see the file that was written outside the Eclipse
			// resource API.
			Tools.getCurrentSelectedProject().refreshLocal(IProject.DEPTH_INFINITE, null);
			
		} catch (Exception e) {
			// Reports the step code, the line of the top stack frame and the exception message.
			MessageDialog.openError(shell, "Error", "Error Code: " + i + ", Line: "+ e.getStackTrace()[0].getLineNumber() + ", Message: " + e.getMessage());			
		}
	}
}
