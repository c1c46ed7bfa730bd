/*
 * Command handler, also runnable from main, that lets the user pick a jar or class file. It writes
 * Java sources for that file with CFR's Main into a sibling folder named after the file plus
 * _sources, then opens that folder. Like CCJspGenerator, it first checks Tools.isNotUpToDate and
 * releases the shared Tools.con connection. Swing dialogs are parented to Activator.frame, and any
 * Throwable is shown as text built by createStringStackTrace.
 */
package cynebex.popup.actions;

import cynebex.Activator;
import cynebex.Tools;

import java.awt.Desktop;
import java.io.File;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.benf.cfr.reader.Main;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Decompiler
 */
public class Decompile extends AbstractHandler {
	public static void main (String[] args){
		// Passes a null event, which execute never reads, then exits explicitly so that lingering
		// Swing threads do not keep the JVM running.
		new Decompile().execute(null);
		System.exit(0);
	}
	
	/**
	 * Builds text such as java.io.IOException: msg followed by one tab-indented "at" line per
	 * frame; a blank message is left out, and causes are not included.
	 */
	public static String createStringStackTrace (Throwable e) {
		StringBuilder stackTrace = new StringBuilder();
		
		stackTrace.append(e.getClass().getName());
		
		if (e.getMessage()!=null && !e.getMessage().trim().isEmpty()){
				stackTrace.append(": ");
				stackTrace.append(e.getMessage());
		}

		for (final StackTraceElement element : e.getStackTrace()) {
			stackTrace.append("\tat ");
			stackTrace.append(element.toString());
			stackTrace.append('\n');
		}
		return stackTrace.toString();
	}
		
	@Override
	public Object execute (ExecutionEvent event) {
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
		try {
			JFileChooser chooser = new JFileChooser();
	    FileNameExtensionFilter filter = new FileNameExtensionFilter("Java Files (*.jar, *.class)", "jar", "class");
	    chooser.setFileFilter(filter);
	    chooser.setAcceptAllFileFilterUsed(false);
	    
	    // Returns quietly when the user cancels or closes the chooser.
	    if (chooser.showOpenDialog(Activator.frame) != JFileChooser.APPROVE_OPTION){
	    	return null;
	    }
			
			File inputFile = chooser.getSelectedFile();
			if (!inputFile.exists()){
				JOptionPane.showMessageDialog(Activator.frame, inputFile.getCanonicalPath() + " does not exist!");
				return null;
			}
			
			// For a file lib.jar, the output folder is lib.jar_sources in the same directory.
			File outputFolder = new File(inputFile.getCanonicalPath() + "_sources" + File.separator);
			// Reuses an existing folder or creates a single level; mkdir does not create missing
			// parents, so failure leads to the error dialog.
			if (outputFolder.isDirectory() || outputFolder.mkdir()){
				Main.main(new String[]{inputFile.getCanonicalPath(), "--outputdir", outputFolder.getCanonicalPath() + File.separator});
				Desktop.getDesktop().open(outputFolder);
			} else {
				JOptionPane.showMessageDialog(Activator.frame, outputFolder.getCanonicalPath() + " can't get created!");
				return null;
			}
		} catch (Throwable e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(Activator.frame, Decompile.createStringStackTrace(e));
		}
	return null;
	}
}
