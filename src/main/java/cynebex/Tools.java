/*
 * Static helpers for an Eclipse plugin: they read a database catalog over JDBC, read and write
 * text files in fixed encodings, find the project behind the workbench selection and check whether
 * a newer plugin is available. getDBs, getTables and isNotUpToDate all go through getConnection.
 * On its first call it loads the jt400 driver class from the first jar that getjt400Url finds,
 * registers it wrapped in DriverShim, and keeps one read-only connection in the static field con.
 * That connection is reused until it is closed. The query methods close their own statements and
 * result sets but leave the shared connection open.
 */
package cynebex;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.PackageFragmentRoot;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public abstract class Tools {

  /**
   * Credentials passed to DriverManager each time getConnection opens a new connection.
   */
  private final static String user = "<DB_USER>";
  private final static String password = "<DB_PASSWORD>";

  /**
   * Returns one entry per schema of the catalog, formatted as "SCHEMA - text". IFNULL turns a
   * missing description into an empty string, so such a row reads "ABC - ". Any failure is printed
   * and gives an empty array, so an error looks the same as having no schemas.
   */
  public final static String[] getDBs()
  {
    Connection jdbc = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      jdbc = getConnection();
      stmt = jdbc.createStatement();
      rs = stmt.executeQuery("SELECT TABLE_SCHEM||' - '||IFNULL(SCHEMA_TEXT, '') FROM SYSIBM.SQLSCHEMAS WHERE TABLE_CAT='GEISAS01'");
      ArrayList<String> localDBList = new ArrayList<String>(512);
      while(rs.next())
      {
        localDBList.add(rs.getString(1));
      }
      // Returning from inside the try still runs the finally block, so rs and stmt are closed on
      // success too.
      return localDBList.toArray(new String[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Only the result set and statement are closed here; the connection stays open because it is
      // the cached shared one.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        rs = null;
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        stmt = null;
      }
    }
    // Reached only after an exception.
    return new String[0];
  }

  /**
   * Lists the tables of schema db as "NAME - description", with trailing blanks cut from the name
   * by RTRIM and rows sorted by the combined label. SQLColumns gives one row per column, which is
   * why DISTINCT is needed. Rows whose type is 'A' are left out, and any failure gives an empty
   * array.
   */
  public final static String[] getTables(String db)
  {
    Connection jdbc = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      jdbc = getConnection();
      stmt = jdbc.prepareStatement("SELECT DISTINCT RTRIM(a.table_name)||' - '||b.TABLE_TEXT as a FROM sysibm.SQLColumns a INNER JOIN qsys2.systables b ON a.table_name = b.table_name AND a.table_schem = b.table_schema WHERE b.type != 'A' AND a.table_schem=? AND b.table_schema=? ORDER BY a", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      // Both placeholders take the same schema name, one for each side of the join.
      stmt.setString(1, db);
      stmt.setString(2, db);
      rs = stmt.executeQuery();
      ArrayList<String> localTableList = new ArrayList<String>(512);
      while(rs.next())
      {
        localTableList.add(rs.getString(1));
      }
      return localTableList.toArray(new String[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        rs = null;
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        stmt = null;
      }
    }
    return new String[0];
  }

  // Wraps a driver loaded from a separate class loader so that DriverManager accepts it
  private static class DriverShim implements Driver
  {

    /**
     * The driver created through the jar's class loader; every method except getParentLogger
     * passes straight through to it.
     */
    private Driver driver;

    private DriverShim(Driver driver)
    {
      this.driver = driver;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException
    {
      return driver.acceptsURL(url);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
      return driver.connect(url, info);
    }

    @Override
    public int getMajorVersion()
    {
      return driver.getMajorVersion();
    }

    @Override
    public int getMinorVersion()
    {
      return driver.getMinorVersion();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
      return driver.getPropertyInfo(url, info);
    }

    @Override
    public boolean jdbcCompliant()
    {
      return driver.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
      // Returns null instead of asking the wrapped driver.
      return null;
    }

  }

  /**
   * Checks the candidate jar locations in list order and returns the file URI of the first one
   * that exists, such as "file:/C:/...". If none exists it throws, so list order is priority
   * order.
   */
  private static String getjt400Url() throws Exception
  {
    final List<String> pathList = new ArrayList<String>(17);
    pathList.add("C:/EnterpriseClient/tools/embeddedserver/webapps/editor/WEB-INF/lib/jt400.jar");
    pathList.add("C:/EnterpriseClient/server/tomcattools/webapps/editor/WEB-INF/lib/jt400.jar");
    pathList.add("C:/Program Files (x86)/Eclipse/jt400.jar");
    pathList.add("C:/Program Files/Eclipse/jt400.jar");
    pathList.add("C:/Program Files (x86)/Eclipse/plugins/jt400.jar");
    pathList.add("C:/Program Files/Eclipse/plugins/jt400.jar");
    // This candidate depends on the current OS user name.
    pathList.add("C:/Users/" + System.getProperty("user.name") + "/.razorsql/jtopen/jt400.jar");
    pathList.add("C:/Program Files (x86)/Argus/embeddedserver/webapps/argus_page/WEB-INF/lib/jt400.jar");
    pathList.add("C:/Program Files (x86)/ArgusTest/embeddedserver/webapps/argus_page/WEB-INF/lib/jt400.jar");
    pathList.add("C:/Program Files/Argus/embeddedserver/webapps/argus_page/WEB-INF/lib/jt400.jar");
    pathList.add("C:/Program Files/ArgusTest/embeddedserver/webapps/argus_page/WEB-INF/lib/jt400.jar");
    pathList.add("C:/Program Files/Argus/embeddedserver/webapps/argus_page/WEB-INF/lib/jt400.jar");
    // The install-location candidates are added only while the Eclipse platform runs. They sit
    // between the fixed entries and so outrank the ones added after them.
    if (Platform.isRunning())
    {
      // "file:/C:/..." on Windows, "file:/home/..." elsewhere
      pathList.add(Platform.getInstallLocation().getURL().toString().concat("jt400.jar").substring(File.separatorChar == '\\' ? 6 : 5));
      // substring drops "file:" (5 chars), plus the leading slash on Windows (6 chars). For
      // example, "file:/C:/eclipse/" + "plugins/jt400.jar" becomes "C:/eclipse/plugins/jt400.jar".
      pathList.add(Platform.getInstallLocation().getURL().toString().concat("plugins/jt400.jar").substring(File.separatorChar == '\\' ? 6 : 5));
    }
    pathList.add("C:/projects/argus_page_entw/webcontent/WEB-INF/lib/jt400.jar");
    pathList.add("C:/Program Files (x86)/IBM/Client Access/jt400/lib/jt400.jar");
    pathList.add("C:/Program Files/IBM/Client Access/jt400/lib/jt400.jar");
    for (int i = 0; i != pathList.size(); i++)
    {
      if (new File(pathList.get(i)).exists()) { return new File(pathList.get(i)).toURI().toString(); }
    }
    throw new Exception("Can't find the jt400.jar driver");
  }

  /**
   * Static flag set only after registration succeeds; if the jar lookup throws, the next call
   * tries again.
   */
  private static boolean driverLoaded = false;
  /**
   * Public cached connection shared by every caller of getConnection; it is replaced when found
   * null or closed.
   */
  public static Connection con = null;

  public static Connection getConnection() throws Exception
  {
    if (driverLoaded == false)
    {
      // Class.forName initializes the driver class inside a URLClassLoader built from the found
      // jar. The new instance is registered through the shim rather than directly.
      DriverManager.registerDriver(new DriverShim((Driver) Class.forName("com.ibm.as400.access.AS400JDBCDriver", true, new URLClassLoader(new URL[] { new URL(Tools.getjt400Url()) })).newInstance()));
      driverLoaded = true;
    }
    // A new connection is opened only if none exists yet or the cached one has been closed.
    if (con == null || con.isClosed())
    {
      con = DriverManager.getConnection("jdbc:as400://as400.example/GEISDB01;metadata source=0;translate binary=true;naming=system", user, password);
      // Every connection is made read-only and has auto-commit turned off before it is handed out.
      con.setReadOnly(true);
      con.setAutoCommit(false);
    }
    return con;
  }


  // a path built with Windows separators, as a file of this system
  public static File file(String filename)
  {
    // For example, "out\\a.txt" becomes "out/a.txt" on Linux and stays as it is on Windows.
    return new File(filename.replace('\\', File.separatorChar));
  }

  /**
   * Decodes the whole file as Cp1252 into one string, 65535 chars at a time. The reader is closed
   * in finally even when a read fails.
   */
  public static String read(String filename) throws IOException
  {
    final StringBuilder text = new StringBuilder();
    final char[] buffer = new char[65535];
    int len = 0;
    final InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(filename)), "Cp1252");
    try
    {
      while ((len = reader.read(buffer)) != -1)
      {
        text.append(buffer, 0, len);
      }
    }
    finally
    {
      reader.close();
    }
    return text.toString();
  }

  public static void write(final String filename, final String text) throws IOException
  {
    // Silently writes nothing for null or the literal "nullnull", which is what concatenating two
    // null strings in Java produces.
    if (filename == null || filename.equals("nullnull"))
    {
      return;
    }
    // The folder is the path up to the last separator, so "out\\x\\a.txt" gives "out/x" on Linux.
    // With no separator the path is left whole.
    String folderName = file(filename).getPath();
    if (folderName.lastIndexOf(File.separatorChar) != -1)
    {
      folderName = folderName.substring(0, folderName.lastIndexOf(File.separatorChar));
    }
    final File f = file(filename);
    // Failures to create the folders are swallowed; mkdirs returns false, rather than throwing,
    // for folders that already exist.
    try
    {
      (new File(folderName)).mkdirs();
    }
    catch (Exception e)
    {
    }
    // createNewFile returns false for an existing file, and FileOutputStream then truncates it, so
    // old content is replaced.
    f.createNewFile();
    // OutputStreamWriter replaces characters that Cp1252 cannot encode instead of failing.
    final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "Cp1252");
    try
    {
      writer.write(text);
      writer.flush();
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Same chunked read as read, but decoded as UTF-8; malformed bytes are replaced rather than
   * rejected.
   */
  public static String readUTF8(String filename) throws IOException
  {
    final StringBuilder text = new StringBuilder();
    final char[] buffer = new char[65535];
    int len = 0;
    final InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(filename)), "UTF-8");
    try
    {
      while ((len = reader.read(buffer)) != -1)
      {
        text.append(buffer, 0, len);
      }
    }
    finally
    {
      reader.close();
    }
    return text.toString();
  }

  /**
   * Same steps as write: null guard, separator conversion, folder creation, overwrite. The only
   * difference is UTF-8 encoding.
   */
  public static void writeUTF8withFolderCreation(final String filename, final String text) throws IOException
  {
    if (filename == null || filename.equals("nullnull"))
    {
      return;
    }
    String folderName = file(filename).getPath();
    if (folderName.lastIndexOf(File.separatorChar) != -1)
    {
      folderName = folderName.substring(0, folderName.lastIndexOf(File.separatorChar));
    }
    final File f = file(filename);
    
    try
    {
    (new File(folderName)).mkdirs();
    } catch (Exception e) {}
    f.createNewFile();
    
    final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    try
    {
      writer.write(text);
      writer.flush();
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Has the null and "nullnull" guard but neither converts separators nor creates folders, so a
   * missing parent folder makes FileOutputStream throw.
   */
  public static void writeUTF8(final String filename, final String text) throws IOException
  {
    if (filename == null || filename.equals("nullnull"))
    {
      return;
    }
    final File f = new File(filename);
    
    
    f.createNewFile();
    final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    try
    {
      writer.write(text);
      writer.flush();
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Cp1252 writer with no null guard, no separator conversion and no folder creation.
   */
  public static void writeNoPathCreation(final String filename, final String text) throws IOException
  {
    final File f = new File(filename);
    
    
    f.createNewFile();
    final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "Cp1252");
    try
    {
      writer.write(text);
      writer.flush();
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Returns the project of the first selected element in the active workbench window. It returns
   * null when the platform is not running, the selection is not structured or is empty, or the
   * element is of none of the three handled kinds.
   */
  public static IProject getCurrentSelectedProject() throws Exception
  {
    IProject project = null;
    if (Platform.isRunning())
    {
      // Assumes there is an active workbench window, which holds when called on the UI thread.
      final ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
      if (selection instanceof IStructuredSelection)
      {
        final Object element = ((IStructuredSelection) selection).getFirstElement();

        if (element instanceof IResource)
        {
          project = ((IResource) element).getProject();
        }
        else if (element instanceof PackageFragmentRoot)
        {
          final IJavaProject jProject = ((PackageFragmentRoot) element).getJavaProject();
          project = jProject.getProject();
        }
        else if (element instanceof IJavaElement)
        {
          final IJavaProject jProject = ((IJavaElement) element).getJavaProject();
          project = jProject.getProject();
        }
      }
    }
    return project;
  }

  /**
   * Scans back from the end to the last non-whitespace char. For "ab  ", pos stops at 1 and ++
   * makes it 2, giving "ab". An all-whitespace string ends with pos -1, then 0, giving "". With no
   * trailing whitespace the same instance is returned.
   */
  public static String trimEnd(String source)
  {
    int pos;
    for (pos = source.length() - 1; pos >= 0; pos--)
    {
      if (!Character.isWhitespace(source.charAt(pos)))
      {
        break;
      }
    }
    pos++;
    return pos < source.length() ? source.substring(0, pos) : source;

  }

  /**
   * True tells the caller to stop. If no connection can be opened it returns true without any
   * dialog. A failed query or a missing row leaves result false.
   */
  public static boolean isNotUpToDate()
  {
    boolean result = false;
    
    Connection con = null;
    try
    {
      con = getConnection();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return true;
    }
     
    try (Statement ps = con.createStatement())
    {
      try (ResultSet rs = ps.executeQuery("SELECT PAKEY1 from GEISDTA.GXPADAT WHERE PAID=25834 AND PAWERT='CYNEBEX'"))
      {
        if (rs.next())
        {
          // The value must parse as a Double; otherwise the NumberFormatException is caught below
          // and result stays false.
          result = (new Double(rs.getString(1))) > 5;    
        }
      }
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    if (result == true)
    {
      // Yes lets the user go on with false. No, or closing the dialog, keeps true.
      if (JOptionPane.showConfirmDialog(Activator.frame, "A Plugin-Update is available, do you want to continue [Yes] or to update [No] ?", "Update", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      {
        result = false;
      }
      else
      {
        try {
        // A failure to open the folder is only printed; the method still returns true.
        Desktop.getDesktop().open(new File("\\\\fileserver.example\\install$\\Java\\Eclipse Plugin"));
        } catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
      
    return result;
  }
  
  /**
   * Re-encodes source into target in 16384-char chunks, replacing any existing content of target.
   * The reader is opened first, so a missing source throws before target is touched. The writer is
   * closed, and so flushed, before the reader.
   */
  public static void transform(File source, final String srcEncoding, File target, final String tgtEncoding) throws IOException {
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(source), srcEncoding)))
    {
      try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), tgtEncoding)))
      {
        char[] buffer = new char[16384];
        int read;
        while ((read = br.read(buffer)) != -1)
        {
          bw.write(buffer, 0, read);
        }
      }
    }
  }
}
