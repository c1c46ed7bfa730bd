/*
 * Eclipse command handler that creates a starter JSF page inside the selected project's webcontent
 * folder. It first checks Tools.isNotUpToDate, and whatever that returns, the finally block rolls
 * back, closes and clears the shared Tools.con connection. It then builds a backslash-separated
 * project path from the workspace location and asks the user for a relative .jsp name. It writes a
 * fixed template through Tools.writeNoPathCreation and refreshes the project so the new file shows
 * up.
 */
package cynebex.popup.actions;

import cynebex.Tools;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 *
 * Generate JSP template for easy fast usage
 */
public class CCJspGenerator extends AbstractHandler {
	
	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		try {
			// Returning here still runs the finally block, so the shared connection is released on
			// both paths.
			if (Tools.isNotUpToDate()) return null;
		} finally {
			try{
				if (Tools.con!=null && !Tools.con.isClosed()){
					try{
						Tools.con.rollback();
						Tools.con.close();
					} catch (SQLException e){}
					// The field is cleared even when rollback or close threw, because that inner
					// exception is swallowed.
					Tools.con=null;
				}
			} catch (SQLException e){ e.printStackTrace();}
		}
		Shell shell = HandlerUtil.getActiveShell(event);
		
		String path = "";
		try {
			// Joins the workspace root and the project's full path, so a root of C:\ws and a
			// project /app give C:\ws\app\; any failure leaves path empty, which the next check
			// rejects.
			path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getCanonicalPath()  +Tools.getCurrentSelectedProject().getFullPath().toString().replace('/', '\\')	+ "\\";
		} catch (Exception e){}
		
		File webcontent = Tools.file(path + "webcontent/");
		// Shows an error dialog when the path could not be built or webcontent is not a directory;
		// otherwise the typed name is later appended after webcontent\.
		if (path == null || path.isEmpty() || !webcontent.exists() || !webcontent.isDirectory()){
			MessageDialog.openError(shell, "Info", "Error, can't find a valid webcontent path.");
			return null;
		} else path += "webcontent\\";
		
		
		InputDialog dia = new InputDialog(shell, "Set your .jsp path", "Set your .jsp path after " + path, "", null);
		dia.open();
		String jsp = dia.getValue();
		
		if (jsp == null){
			// dialog was cancelled
			return null;
		}
		
		if (jsp.isEmpty()){
			MessageDialog.openError(shell, "Error", "Empty path.");
			return null;
		} else if (!jsp.toLowerCase().endsWith(".jsp")){
			// Adds the extension only when it is missing, compared case-insensitively, so page
			// becomes page.jsp while Page.JSP stays as typed.
			jsp += ".jsp";
		}
		
		File newJspFile = Tools.file(path+jsp);
		// Creates any missing folders for a nested name such as admin/list.jsp before the file is
		// written.
		newJspFile.getParentFile().mkdirs();
		
		try {
			// Writes a fixed template with CRLF line ends; the @@taglibraries@@ marker is left in
			// the page as literal text.
			Tools.writeNoPathCreation(newJspFile.getAbsolutePath(), "<%@page contentType=\"text/html\"%>" + 
					"\r\n" + 
					"<%@page pageEncoding=\"UTF-8\"%>" + 
					"\r\n" + 
					"\r\n" + 
					"<%@taglib prefix=\"f\" uri=\"http://java.sun.com/jsf/core\"%>" + 
					"\r\n" + 
					"<%@taglib prefix=\"h\" uri=\"http://java.sun.com/jsf/html\"%>" + 
					"\r\n" + 
					"\r\n" + 
					"@@taglibraries@@" + 
					"\r\n" + 
					"\r\n" + 
					"<!-- ========== CONTENT BEGIN ========== -->" + 
					"\r\n" + 
					"<f:view>" + 
					"\r\n" + 
					"<h:form>" + 
					"\r\n" + 
					"<f:subview id=\"template\">" + 
					"\r\n" + 
					"\r\n" + 
					"    <t:rowtitlebar id=\"g_2\" />" + 
					"\r\n" + 
					"    <t:rowheader id=\"g_3\" />" + 
					"\r\n" + 
					"    <t:rowbodypane id=\"g_4\" />" + 
					"\r\n" + 
					"    <t:rowstatusbar id=\"g_5\" />" + 
					"\r\n" + 
					"    " + 
					"\r\n" + 
					"<t:pageaddons/>" + 
					"\r\n" + 
					"</f:subview>" + 
					"\r\n" + 
					"</h:form>" + 
					"\r\n" + 
					"</f:view>" + 
					"\r\n" + 
					"<!-- ========== CONTENT END ========== -->" + 
					"\r\n");
		} catch (IOException e){
			MessageDialog.openError(shell, "Error", e.getMessage());
			e.printStackTrace();
			return null;
		}
			
		try{
			// Refreshes the whole project tree so Eclipse sees the new file; if the refresh fails,
			// only a message is shown and the written file stays.
			Tools.getCurrentSelectedProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception ex){
			MessageDialog.openError(shell, "Info", "Error, can't refresh your workplace automatically");
		}
		return null;
   }
}
