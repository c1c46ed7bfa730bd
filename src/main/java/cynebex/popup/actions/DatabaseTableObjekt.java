/*
 * Immutable holder for one database column's metadata: type name, label, numeric type code,
 * precision, scale, and whether the column is an id or not nullable. The constructor sets every
 * field once, and getters read them.
 */
package cynebex.popup.actions;

/**
 * In the database data will be saved in a pattern for access
 */
public class DatabaseTableObjekt {

  private final String columnTypeString;
  private final String columnLabelString;
  private final int    columnTypeInt;
  private final int    precision;
  private final int    scale;
  private final boolean id;
  private final boolean notnullable;
  
  public boolean isID(){return this.id;}
  public String getColumnTypeString(){return this.columnTypeString;}
  
  public String getColumnLabelString(){return this.columnLabelString;}
  
  public int getColumnTypeInt(){return this.columnTypeInt;}
  
  public int getPrecision(){return this.precision;}
  
  public int getScale(){return this.scale;}
  
  public boolean isNotnullable(){return this.notnullable;}
  
  /**
   * Scale comes before precision in the parameters. columnDisplaySize is used only for NCHAR
   * columns, where it replaces precision, so an NCHAR column with display size 10 stores precision
   * 10. A null columnTypeString throws a NullPointerException.
   */
  public DatabaseTableObjekt(String columnTypeString, String columnLabelString, int columnTypeInt, int scale, int precision, boolean id, boolean notnullable, int columnDisplaySize) {
		this.columnTypeString = columnTypeString;
		this.columnLabelString = columnLabelString;
		this.columnTypeInt = columnTypeInt;
		this.scale = scale;
		this.precision = columnTypeString.equals("NCHAR") ? columnDisplaySize : precision;
		this.id = id;
		this.notnullable = notnullable;
	}
}
