/*
 * Plugin lifecycle entry point: start stores the running instance in a static field for
 * getDefault, and stop clears it first. A static frame is shared as the parent window for Swing
 * dialogs.
 */
package cynebex;

import javax.swing.JFrame;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "cynebex";

  // parent window of the Swing dialogs
  public static JFrame frame;

  private static Activator plugin;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    plugin = null;
    super.stop(context);
  }

  public static Activator getDefault()
  {
    return plugin;
  }
}
