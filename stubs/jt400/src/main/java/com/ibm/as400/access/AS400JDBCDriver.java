// Stand-in for IBM's AS/400 JDBC driver (jt400.jar): hands jdbc:as400: URLs on to an H2 database.
package com.ibm.as400.access;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * Stand-in for IBM's AS/400 JDBC driver (jt400.jar): no IBM i can be had, so a
 * jdbc:as400://host/DB URL opens the H2 database DB (MODE=DB2) in the folder
 * named by the system property or environment variable AS400_STUB_DIR
 * (default ~/.cynebex-as400). The host is never contacted. On every connect
 * as400.sql makes sure of the IBM i catalog views, the plug-in's parameter
 * table and the sample libraries.
 */
public class AS400JDBCDriver implements Driver
{
  private static final String PREFIX = "jdbc:as400:";

  @Override
  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
    {
      return null;
    }
    // jdbc:as400://host/GEISDB01;option=value;...
    String db = url.substring(PREFIX.length()).replaceFirst("^//[^/;]*/?", "").split(";")[0];
    String dir = System.getProperty("AS400_STUB_DIR", System.getenv("AS400_STUB_DIR"));
    if (dir == null)
    {
      dir = System.getProperty("user.home") + File.separator + ".cynebex-as400";
    }
    Connection con = new org.h2.Driver().connect("jdbc:h2:" + new File(dir, db).getAbsolutePath() + ";MODE=DB2", info);
    try (Reader script = new InputStreamReader(AS400JDBCDriver.class.getResourceAsStream("/as400.sql"), StandardCharsets.UTF_8))
    {
      RunScript.execute(con, script);
    }
    catch (Exception e)
    {
      con.close();
      throw new SQLException("as400.sql failed", e);
    }
    return con;
  }

  @Override
  public int getMajorVersion()
  {
    return 1;
  }

  @Override
  public int getMinorVersion()
  {
    return 0;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
