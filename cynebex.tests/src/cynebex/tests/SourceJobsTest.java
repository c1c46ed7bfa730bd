/*
 * Runs the commands that act on selected Java and plain files and compares the rewritten file
 * contents. Each test creates a fresh project and files through Workbench, selects compilation
 * units (or a resource or package), runs the command and reads the bytes back in a given encoding.
 * An empty list from run means the command opened no dialog.
 */
package cynebex.tests;

import static cynebex.tests.Workbench.file;
import static cynebex.tests.Workbench.java;
import static cynebex.tests.Workbench.project;
import static cynebex.tests.Workbench.read;
import static cynebex.tests.Workbench.run;
import static cynebex.tests.Workbench.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

/** The commands on files selected in the Package Explorer. */
public class SourceJobsTest {

	/**
	 * A .java file inside the src source folder yields a compilation unit, which the cast
	 * requires.
	 */
	private static ICompilationUnit unit(IFile file) {
		return (ICompilationUnit) JavaCore.create(file);
	}

	@Test
	public void addHeaderAfterImportsOfEachFile() throws Exception {
		IProject p = project("header", true);
		IFile a = file(p, "src/demo/A.java", "package demo;\n\nimport java.util.List;\n\npublic class A {\n\tList<String> l;\n}\n", "Cp1252");
		IFile b = file(p, "src/demo/B.java", "package demo;\n\npublic enum B {\n\tX\n}\n", "Cp1252");
		select(unit(a), unit(b));
		assertEquals(List.of(), run("AddHeaderAction"));
		String textA = read(a, "Cp1252");
		// The header goes after the last import. In B, which has no imports, it goes after the
		// package line.
		assertTrue(textA.startsWith("package demo;\n\nimport java.util.List;\n\n/**\n * DE: \n"), textA);
		// The author line is taken from the user.name property of the test JVM.
		assertTrue(textA.contains(" * Program changes\n") && textA.contains(" * @author " + System.getProperty("user.name") + "\n * @version 1.0\n *\n */\n\npublic class A {"), textA);
		assertTrue(read(b, "Cp1252").startsWith("package demo;\n\n/**\n * DE: "), read(b, "Cp1252"));
		assertTrue(read(b, "Cp1252").contains(" */\n\npublic enum B {"), read(b, "Cp1252"));
	}

	@Test
	public void convertCp1252ToUtf8() throws Exception {
		String text = "package demo;\n// Umlaute äöüß kosten 5 €\npublic class U {}\n";
		IFile u = file(project("utf8", true), "src/demo/U.java", text, "Cp1252");
		select(unit(u));
		// Reading the file back as UTF-8 gives the same text, including the umlauts and the euro
		// sign that were written as Cp1252.
		assertEquals(List.of(), run("ConvertToUTF8"));
		assertEquals(text, read(u, "UTF-8"));
	}

	/**
	 * Shared source with a private static field and a comment after the class body, which lets
	 * both tests check what the commands change and what they leave alone.
	 */
	private static final String BEAN = "package demo;\n\npublic class R implements java.io.Serializable {\n\tprivate static final long serialVersionUID = 1L;\n\tpublic String name;\n}\n// kept\n";

	@Test
	public void generateReflectionGetSet() throws Exception {
		IFile r = file(project("reflection", true), "src/demo/R.java", BEAN, "Cp1252");
		select(unit(r));
		assertEquals(List.of(), run("GenerateReflectionGetSet"));
		String text = read(r, "Cp1252");
		// The generated methods follow the fields, and the private serialVersionUID has become
		// public.
		assertTrue(text.contains("\tpublic static final long serialVersionUID = 1L;\n\tpublic String name;\n\n\tpublic void set(String fieldname, Object value) {"), text);
		assertTrue(text.contains("\n\tpublic Object get(String fieldname) {") && text.contains("\n\tpublic String getType(String fieldname) {"), text);
		// The generated code is inserted before the class's closing brace, and the text after the
		// class stays.
		assertTrue(text.endsWith("\t\treturn result;\n\t}\n\n}\n// kept\n"), text);
	}

	@Test
	public void removeGeneratedReflectionGetSet() throws Exception {
		IFile r = file(project("reflection", true), "src/demo/R.java", BEAN, "Cp1252");
		select(unit(r));
		run("GenerateReflectionGetSet");
		assertEquals(List.of(), run("RemoveGenerateReflectionGetSet"));
		// Removal restores the source, apart from the visibility change and two blank lines left
		// before the closing brace.
		assertEquals(BEAN.replace("private static", "public static").replace("name;\n}", "name;\n\n\n}"), read(r, "Cp1252"));
	}

	@Test
	public void linkCCGenClassWithManagedBeans() throws Exception {
		IProject p = project("beans", true);
		IFile xml = file(p, "src/managedbeans/dispatcherinfo.xml", "<dispatcherinfo>\r\n</dispatcherinfo>\r\n", "Cp1252");
		IFile bean = file(p, "src/demo/Bean.java", "package demo;\n\n@CCGenClass (expressionBase=\"#{prefix.myBean}\")\npublic class Bean {\n}\n", "Cp1252");
		select(unit(bean));
		assertEquals(List.of(), run("LinkClassWithManagedbeans"));
		// The bean name is the last segment of expressionBase and the class is fully qualified.
		// The entry goes before the closing tag, and the file's CRLF line ends are kept.
		assertEquals("<dispatcherinfo>\r\n\t<managedbean name=\"myBean\" class=\"demo.Bean\"/>\r\n\r\n</dispatcherinfo>", read(xml, "Cp1252"));
	}

	@Test
	public void trimTrailingWhitespaceOfJavaAndPlainFiles() throws Exception {
		IProject p = project("blanks", true);
		IFile t = file(p, "src/demo/T.java", "package demo; \t\npublic class T {\t\n}  \n", "Cp1252");
		IFile notes = file(p, "notes.txt", "eins  \nzwei\t\n\n", "Cp1252");
		// A plain text file is selected as a resource next to the compilation unit.
		select(unit(t), notes);
		assertEquals(List.of("Success: Done!"), run("WhiteSpaceAction", null, "OK"));
		// the final newline and trailing blank lines stay
		assertEquals("package demo;\npublic class T {\n}\n", read(t, "Cp1252"));
		assertEquals("eins\nzwei\n\n", read(notes, "Cp1252"));
	}

	@Test
	public void harmlessMistakes() throws Exception {
		IProject p = project("mistakes", true);
		IFile a = file(p, "src/demo/A.java", "package demo;\n\npublic class A {\n}\n", "Cp1252");
		select(unit(a));
		run("AddHeaderAction");
		String once = read(a, "Cp1252");
		// A second run finds the header, reports it and leaves the file unchanged.
		assertEquals(List.of("Error: Already existing!"), run("AddHeaderAction", null, "OK"));
		assertEquals(once, read(a, "Cp1252"));

		assertEquals(List.of("Error: This is no CCGenClass"), run("LinkClassWithManagedbeans", null, "OK"));

		// A package, not a file, is selected, so the convert command refuses.
		select(java(p).getPackageFragmentRoot(p.getFolder("src")).getPackageFragment("demo"));
		List<String> texts = run("ConvertToUTF8", null, "OK");
		assertTrue(texts.size() == 1 && texts.get(0).startsWith("Info: Please select Java file, not a "), texts.toString());
	}
}
