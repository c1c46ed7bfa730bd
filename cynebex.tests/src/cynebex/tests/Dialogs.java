/*
 * Answers dialogs that a running command opens, acting as a user would, on a daemon thread that
 * starts as soon as it is constructed. The run loop polls the open Swing dialogs first and then
 * the SWT dialogs, and it moves to the next input and button pair only after a dialog has been
 * answered. Every dialog handled is recorded in an identity set, so it is answered once even while
 * it stays open. Texts are collected in a synchronized list and copied out by texts(), which also
 * stops the loop.
 */
package cynebex.tests;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Answers the dialogs that a job opens the way a user would: a second thread waits for each open
 * dialog (SWT or Swing), reads its text, types the input into its field (or picks it in its list)
 * and presses the button. Steps are pairs of input (null: none) and button label; a dialog beyond
 * the steps is closed and read as "UNEXPECTED ...".
 */
public class Dialogs extends Thread {

	/**
	 * Alternating input and button label, so step k uses indices 2k and 2k+1.
	 */
	private final String[] steps;
	private final List<String> texts = Collections.synchronizedList(new ArrayList<>());
	private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Captured on the constructing thread, so the object must be built on the SWT UI thread; swt()
	 * posts its probes to this display.
	 */
	private final Display display = Display.getCurrent();
	private volatile boolean done;

	public Dialogs(String... steps) {
		this.steps = steps;
		setDaemon(true);
		start();
	}

	/** Stops waiting and gives the texts of the dialogs seen, "title: message" each. */
	public List<String> texts() throws InterruptedException {
		// The volatile flag ends the loop after its current pass; join waits up to 10 seconds for
		// that pass, which may be blocked in invokeAndWait or the SWT probe.
		done = true;
		join(10000);
		return new ArrayList<>(texts);
	}

	@Override
	public void run() {
		int i = 0;
		while (!done) {
			// Once the steps run out, both values are null, so every later dialog is closed and
			// recorded as UNEXPECTED.
			String input = i < steps.length ? steps[i] : null;
			String button = i < steps.length ? steps[i + 1] : null;
			try {
				// Short-circuits: SWT is probed only when no new Swing dialog was found.
				if (swing(input, button) || swt(input, button)) {
					i += 2;
				} else {
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// The step index does not advance, so the same step is tried on the next dialog.
				texts.add("ERROR " + e);
			}
		}
	}

	private boolean swing(String input, String button) throws Exception {
		for (Window w : Window.getWindows()) {
			// answered.add returns false for a dialog handled in an earlier pass, which skips it.
			if (!(w instanceof JDialog) || !w.isShowing() || !answered.add(w)) {
				continue;
			}
			Thread.sleep(500); // the dialog selects its first entry once shown
			// Reading and changing Swing components must happen on the event dispatch thread;
			// invokeAndWait also keeps the next poll from starting before the click has been made.
			SwingUtilities.invokeAndWait(() -> {
				JOptionPane pane = find(w, JOptionPane.class);
				Object message = pane == null ? "" : pane.getMessage();
				texts.add((button == null ? "UNEXPECTED " : "") + ((JDialog) w).getTitle() + ": " + (message instanceof String ? message : ""));
				if (button == null) {
					w.dispose();
					return;
				}
				JList<?> list = find(w, JList.class);
				JComboBox<?> box = find(w, JComboBox.class);
				// A "|" in the input selects several list entries. For example,
				// "ARTIKEL|AUFPOS|NOTIZ" selects every entry that starts with any of the three
				// prefixes.
				if (input != null && find(w, JFileChooser.class) == null && list != null && input.contains("|")) {
					List<Integer> picked = new ArrayList<>();
					for (int k = 0; k < list.getModel().getSize(); k++) {
						for (String prefix : input.split("\\|")) {
							if (list.getModel().getElementAt(k).toString().startsWith(prefix)) {
								picked.add(k);
							}
						}
					}
					list.setSelectedIndices(picked.stream().mapToInt(Integer::intValue).toArray());
				} else if (input != null && find(w, JFileChooser.class) == null && box != null) {
					for (int k = 0; k < box.getItemCount(); k++) {
						if (box.getItemAt(k).toString().startsWith(input)) {
							box.setSelectedIndex(k);
						}
					}
				} else if (input != null) {
					// The first text component found, depth-first, receives the input.
					find(w, JTextComponent.class).setText(input);
				}
				// Clicks the first button, in depth-first order, whose text equals the label
				// exactly.
				for (AbstractButton b : all(w, AbstractButton.class)) {
					if (button.equals(b.getText())) {
						b.doClick();
						return;
					}
				}
				texts.add("NO BUTTON " + button);
			});
			return true;
		}
		return false;
	}

	/** The SWT UI thread may be held by a Swing dialog: look only if it runs the probe soon. */
	private boolean swt(String input, String button) throws InterruptedException {
		// claimed decides which side acts, the probe or this thread after the timeout. found
		// reports whether the probe answered a shell.
		AtomicBoolean claimed = new AtomicBoolean();
		AtomicBoolean found = new AtomicBoolean();
		CountDownLatch ran = new CountDownLatch(1);
		display.asyncExec(() -> {
			if (!claimed.compareAndSet(false, true)) {
				return;
			}
			try {
				for (Shell s : display.getShells()) {
					if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.Dialog && answered.add(s)) {
						found.set(true);
						answer(s, input, button);
						return;
					}
				}
			} finally {
				ran.countDown();
			}
		});
		// If the probe has not run within 300 ms, claiming it first makes a late run return at
		// once, and this pass reports nothing. If the claim fails, the probe is already running,
		// so the thread waits for it to finish.
		if (!ran.await(300, TimeUnit.MILLISECONDS) && claimed.compareAndSet(false, true)) {
			return false;
		}
		ran.await();
		return found.get();
	}

	private void answer(Shell s, String input, String button) {
		// Builds "title:" followed by each non-empty label, each preceded by a space, for example
		// "Select a Database: Which Database?".
		StringBuilder text = new StringBuilder(button == null ? "UNEXPECTED " : "").append(s.getText()).append(':');
		List<Control> controls = new ArrayList<>();
		collect(s, controls);
		for (Control c : controls) {
			if (c instanceof Label && !((Label) c).getText().isEmpty()) {
				text.append(' ').append(((Label) c).getText());
			}
		}
		texts.add(text.toString());
		if (button == null) {
			s.close();
			return;
		}
		for (Control c : controls) {
			// Every Text control receives the same input.
			if (input != null && c instanceof Text) {
				((Text) c).setText(input);
			}
		}
		for (Control c : controls) {
			// Removing "&" lets a label such as "&OK" match "OK". Firing Selection runs the
			// button's listeners as a click would.
			if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(button)) {
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		texts.add("NO BUTTON " + button);
	}

	/**
	 * Adds the control, then its whole subtree in depth-first preorder, starting with the shell
	 * itself.
	 */
	private static void collect(Control c, List<Control> controls) {
		controls.add(c);
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				collect(child, controls);
			}
		}
	}

	/**
	 * Returns the first match in depth-first preorder, or null when there is none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
