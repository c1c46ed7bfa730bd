/*
 * Command handler that finds a target source folder in the selected project and passes it, with
 * the active shell, to GenerateHibernateMapping, whose constructor does the work. Afterwards it
 * refreshes the project. Unlike the other handlers, it does not release Tools.con after the
 * isNotUpToDate check.
 */
package cynebex.popup.actions;

import cynebex.Tools;


import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class GenerateMapping extends AbstractHandler {

	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		
		if (Tools.isNotUpToDate()) return null;

			Shell shell = HandlerUtil.getActiveShell(event);
			
	    	String path = "";
	    	try {
	    		// Takes the project location with backslashes and a trailing backslash; any
	    		// exception leaves path empty.
	    		path = Tools.getCurrentSelectedProject().getLocation().toFile().toString().replace('/', '\\') + "\\";
	    	} catch (Exception e){}
	    		
	    	// Without a project path, it falls back to the user's Desktop under a C:\Users layout.
	    	if (path.isEmpty()){
	    		MessageDialog.openInformation(shell, "Info", "Error, can't find a valid DB path, using desktop");
	    		path = "C:\\Users\\" + System.getProperty("user.name") + "\\Desktop";
	    		
	    	} else if (Tools.file(path+"\\src\\main\\java\\de\\geis\\datenbanken").isDirectory()) {
	    		// The candidate folders are tested in order, and the first existing directory
	    		// wins.
	    		path += "\\src\\main\\java\\de\\geis\\datenbanken";
	    	} else if (Tools.file(path+"src\\all\\geis\\db").isDirectory()) {
	    		path += "src\\all\\geis\\db";
	    	} else if (Tools.file(path+"src\\de\\geis\\db").isDirectory()) {
	    		path += "src\\de\\geis\\db";
	    	} else {
	    		// Used when no candidate exists, so this folder may not be present yet.
	    		path += "src\\de\\geis\\datenbanken";
	    	}
	    	// The constructor is called only for its side effects; the instance is discarded.
	    	new GenerateHibernateMapping(shell, path);
	    	try{
	    		// Refreshes the whole project so Eclipse sees the generated files; a failure only
	    		// shows a message.
	    		Tools.getCurrentSelectedProject().refreshLocal(IResource.DEPTH_INFINITE, null);
	    	} catch (Exception ex){
	    		MessageDialog.openError(shell, "Info", "Error, can't refresh your workplace automatically");
			}

		return null;
    }
}
