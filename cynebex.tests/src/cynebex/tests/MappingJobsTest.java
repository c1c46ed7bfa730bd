package cynebex.tests;

import static cynebex.tests.Workbench.file;
import static cynebex.tests.Workbench.project;
import static cynebex.tests.Workbench.read;
import static cynebex.tests.Workbench.run;
import static cynebex.tests.Workbench.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/** The Hibernate mappings of the AS/400 stand-in's sample library, and the JSP template. */
public class MappingJobsTest {

	private static void contains(IFile file, String encoding, String... parts) throws Exception {
		String text = read(file, encoding);
		for (String part : parts) {
			assertTrue(text.contains(part), part + " in " + text);
		}
	}

	@Test
	public void xmlAndPoJo() throws Exception {
		IProject p = project("mapping", true);
		select(p);
		List<String> texts = run("GenerateMapping", "GEISDTT", "OK", "ARTIKEL|AUFPOS|NOTIZ", "Yes", null, "XML + PoJo", null, "OK");
		assertEquals("Warning: Please manually modify your mapping file later, no ID field was found in GEISDTT.NOTIZ", texts.get(3), texts.toString());
		String folder = "src/de/geis/datenbanken/";
		contains(p.getFile(folder + "ARTIKEL/Artikel.hbm.xml"), "Cp1252", "<class name=\"de.geis.datenbanken.ARTIKEL.Artikel\" table=\"ARTIKEL\">",
				"<id name=\"artnr\">\n\t\t\t<column name=\"ARTNR\"/>\n\t\t\t<generator class=\"native\"/>",
				"<property name=\"bez\"><column name=\"BEZ\" sql-type=\"character(30)\" not-null=\"true\"/></property>",
				"sql-type=\"varchar(200)\"", "sql-type=\"numeric(9,2)\"", "sql-type=\"numeric(20,0)\"", "sql-type=\"integer\"", "sql-type=\"short(5)\"",
				"sql-type=\"date\"", "sql-type=\"timestamp\"",
				"<property name=\"anluser\" insert=\"false\" update=\"false\">", "<property name=\"aendts\" insert=\"false\" update=\"false\">");
		contains(p.getFile(folder + "ARTIKEL/Artikel.java"), "Cp1252", "package de.geis.datenbanken.ARTIKEL;", " * Artikelstamm\n", " * Program changes\n",
				"public class Artikel implements Serializable {", "private Integer artnr = null;", "/** Bezeichnung*/\n\tprivate String bez = \"\";",
				"private Double preis = 0.0D;", "private Long menge = 0L;", "private BigDecimal wert = BigDecimal.ZERO;", "private Integer bestand = 0;",
				"private Short stufe = 0;", "private Date aendts = null;", "public String getBez() { return bez; }", "public void setBez(final String bez) { this.bez = bez; }");
		contains(p.getFile(folder + "AUFPOS/Aufpos.hbm.xml"), "Cp1252", "<composite-id>\n\t\t\t<key-property name=\"aufnr\"><column name=\"AUFNR\" sql-type=\"numeric(9,0)\"/></key-property>\n"
				+ "\t\t\t<key-property name=\"posnr\"><column name=\"POSNR\" sql-type=\"integer(10)\"/></key-property>\n\t\t</composite-id>");
		contains(p.getFile(folder + "AUFPOS/Aufpos.java"), "Cp1252", "private Integer aufnr = 0;", "private Double menge = 0.0D;");
		contains(p.getFile(folder + "NOTIZ/Notiz.hbm.xml"), "Cp1252", "<property name=\"text\"><column name=\"TEXT\" sql-type=\"varchar(100)\"/></property>");
		contains(p.getFile(folder + "NOTIZ/Notiz.java"), "Cp1252", "private String text = \"\";");
	}

	@Test
	public void annotatedPoJoInGeisShared() throws Exception {
		IProject p = project("geis_shared", true);
		IFile cfg = file(p, "src/META-INF/GEISDTT.cfg.xml", "<hibernate-configuration>\n\t<session-factory>\n\t</session-factory>\n</hibernate-configuration>\n", "UTF-8");
		select(p);
		// no question for the format: geis_shared takes annotations
		assertEquals(List.of("Choose your Database from db01.example: ", "Choose your table(s) from db01.example.GEISDTT: "), run("GenerateMapping", "GEISDTT", "OK", "ARTIKEL", "Yes"));
		contains(p.getFile("src/de/geis/datenbanken/ARTIKEL/Artikel.java"), "UTF-8", "package de.geis.datenbanken.ARTIKEL;",
				"import org.hibernate.annotations.Generated;\nimport org.hibernate.annotations.GenerationTime;\nimport org.hibernate.annotations.Type;",
				"@Entity\n@Table(name=\"ARTIKEL\")", "@Id\n\t@GeneratedValue(strategy=GenerationType.IDENTITY)\n\t@Column(unique=true, nullable=false)\n\tprivate Integer artnr = null;",
				"@Column(length=30, nullable = false)\n\tprivate String bez = \"\";", "@Column(precision=9, scale=2)\n\tprivate Double preis = 0.0D;",
				"@Column(precision=20)\n\tprivate BigDecimal wert", "@Column(precision=5)\n\tprivate Short stufe = 0;",
				"\t@Generated(GenerationTime.ALWAYS)\n\t@Column(length=10)\n\tprivate String anluser", "@Column\n\t@Type(type=\"date\")\n\tprivate Date anldat = null;",
				"@Generated(GenerationTime.ALWAYS)\n\t@Column\n\t@Type(type=\"timestamp\")\n\tprivate Date aendts = null;");
		String xml = read(cfg, "UTF-8");
		assertTrue(xml.contains("\t\t<mapping class=\"de.geis.datenbanken.ARTIKEL.Artikel\"/>\n\t</session-factory>"), xml);
		assertEquals(xml.indexOf("<mapping "), xml.lastIndexOf("<mapping "), xml);
	}

	@Test
	public void jspTemplate() throws Exception {
		IProject p = project("web", false);
		p.getFolder("webcontent").create(true, true, null);
		select(p);
		assertEquals(1, run("CCJspGenerator", "pages/new", "OK").size());
		contains(p.getFile("webcontent/pages/new.jsp"), "Cp1252", "<%@page contentType=\"text/html\"%>\r\n", "<f:view>\r\n<h:form>\r\n<f:subview id=\"template\">",
				"    <t:rowtitlebar id=\"g_2\" />\r\n", "<!-- ========== CONTENT END ========== -->\r\n");
	}

	@Test
	public void harmlessMistakes() throws Exception {
		IProject p = project("plain", false);
		select(p);
		assertEquals(List.of("Info: Error, can't find a valid webcontent path."), run("CCJspGenerator", null, "OK"));
		p.getFolder("webcontent").create(true, true, null);
		assertEquals("Error: Empty path.", run("CCJspGenerator", "", "OK", null, "OK").get(1));
		run("CCJspGenerator", "cancelled", "Cancel");
		assertFalse(p.getFile("webcontent/cancelled.jsp").exists());

		assertEquals("Message: Couldn't find any table!", run("GenerateMapping", "GEISLEER", "OK", null, "OK").get(1));
		assertEquals(1, run("GenerateMapping", "GEISDTT", "Cancel").size());
		assertEquals(3, run("GenerateMapping", "GEISDTT", "OK", "ARTIKEL", "Yes", null, "Cancel").size());
		p.refreshLocal(2, null);
		assertFalse(p.getFolder("src").exists());
	}
}
