/*
 * Test helpers that drive the Eclipse workbench from the UI thread. project() and file() build a
 * fresh workspace fixture, read() returns a file's bytes after refreshing it, and select() sets
 * the Package Explorer selection. run() then executes a plugin command against that selection
 * while a Dialogs thread answers the dialogs it opens. All workspace calls share one progress
 * monitor that reports nothing.
 */
package cynebex.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;

/** Makes projects and files, selects them in the Package Explorer and runs a command as its context menu does. */
public class Workbench {

	static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	/** A new Java project with the source folder src (or a plain project). */
	static IProject project(String name, boolean java) throws Exception {
		// An existing project of the same name is deleted together with its contents, so each test
		// starts empty.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, MONITOR);
		}
		project.create(MONITOR);
		project.open(MONITOR);
		if (java) {
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, MONITOR);
			IFolder src = project.getFolder("src");
			src.create(true, true, MONITOR);
			// The only classpath entry is the src folder, with output going to bin.
			JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) }, project.getFullPath().append("bin"), MONITOR);
		}
		return project;
	}

	/** A file with its folders, written in the given encoding. */
	static IFile file(IContainer container, String path, String content, String encoding) throws Exception {
		IFile file = container.getFile(new Path(path));
		// Parent folders must exist before create. The file itself must not exist yet.
		folders(file.getParent());
		file.create(new ByteArrayInputStream(content.getBytes(Charset.forName(encoding))), true, MONITOR);
		return file;
	}

	private static void folders(IContainer folder) throws Exception {
		// Recursion stops at the first existing ancestor, at the latest the project, so every
		// container that is cast here is a folder.
		if (!folder.exists()) {
			folders(folder.getParent());
			((IFolder) folder).create(true, true, MONITOR);
		}
	}

	static String read(IFile file, String encoding) throws Exception {
		// A depth 0 refresh makes the workspace pick up changes a command wrote directly to disk.
		file.refreshLocal(0, MONITOR);
		return new String(file.getContents().readAllBytes(), Charset.forName(encoding));
	}

	static IJavaProject java(IProject project) {
		return JavaCore.create(project);
	}

	/** Selects the elements in the Package Explorer, as a user's clicks do. */
	static void select(Object... elements) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart explorer = page.showView(JavaUI.ID_PACKAGES);
		page.activate(explorer);
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(elements));
		// Processes pending SWT events until the queue is empty so that the selection reaches the
		// page before a command runs.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** Runs the command from the context menu of the selection, answering its dialogs; gives their texts. */
	static List<String> run(String command, String... dialogSteps) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Sets the active menu selection to the page selection, as the context menu does when it
		// invokes the command.
		IEvaluationContext context = handlers.createContextSnapshot(true);
		context.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, page.getSelection());
		// Started before execution, because a dialog opened by the command blocks this thread
		// until it is answered.
		Dialogs dialogs = new Dialogs(dialogSteps);
		try {
			handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand("cynebex." + command), null), null, context);
		} finally {
			// Stops the thread even when the command throws. The second call after the finally
			// block returns a copy of the same texts.
			dialogs.texts();
		}
		return dialogs.texts();
	}
}
