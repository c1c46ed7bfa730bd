package cynebex.tests;

import static cynebex.tests.Workbench.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** The check digits and the decompiler, which ask through Swing dialogs. */
public class SwingJobsTest {

	@Test
	public void lfsCheckDigit() throws Exception {
		// Input dialog, then the result message: its input is 123456789, and the result is 5.
		assertEquals(List.of("Input: Calculate LFS checksum of:", "Message: 5"), run("ChecksumLFS", "123456789", "OK", null, "OK"));
		assertEquals("Message: 0", run("ChecksumLFS", "100000009", "OK", null, "OK").get(1));
	}

	@Test
	public void singleFigureCheckDigit() throws Exception {
		assertEquals(List.of("Input: Calculate single figure checksum of:", "Message: 2"), run("ChecksumSingleFigure", "4006381", "OK", null, "OK"));
	}

	@Test
	public void decompileClassIntoSourcesFolder() throws Exception {
		File dir = Files.createTempDirectory("decompile").toFile();
		File source = new File(dir, "Hello.java");
		Files.writeString(source.toPath(), "public class Hello {\n\tpublic int greetTwice(int n) {\n\t\treturn n * 2;\n\t}\n}\n");
		// The system compiler returns 0 on success and writes Hello.class next to the source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File classFile = new File(dir, "Hello.class");
		source.delete();

		List<String> texts = run("Decompile", classFile.getPath(), "Open", null, "OK");
		// no program here opens folders: the job shows the desktop's error after writing the sources
		assertTrue(texts.size() == 2 && texts.get(1).startsWith("Message: java.io.IOException"), texts.toString());
		try (Stream<java.nio.file.Path> files = Files.walk(new File(dir, "Hello.class_sources").toPath())) {
			String sources = files.filter(f -> f.toString().endsWith(".java")).map(f -> {
				try {
					return Files.readString(f);
				} catch (Exception e) {
					return e.toString();
				}
			}).collect(Collectors.joining());
			assertTrue(sources.contains("public int greetTwice(int n)"), sources);
		}
	}

	@Test
	public void harmlessMistakes() throws Exception {
		// Too short and empty inputs give the same length message.
		for (String wrong : new String[] { "12345", "" }) {
			assertEquals(List.of("Input: Calculate LFS checksum of:", "Message: The number has to be 9 digits long!"), run("ChecksumLFS", wrong, "OK", null, "OK"));
		}
		// For the LFS command, Cancel still leads to the length message.
		assertEquals("Message: The number has to be 9 digits long!", run("ChecksumLFS", null, "Cancel", null, "OK").get(1));
		// A blank input or Cancel ends the single figure command without a message.
		assertEquals(List.of("Input: Calculate single figure checksum of:"), run("ChecksumSingleFigure", " ", "OK"));
		assertEquals(List.of("Input: Calculate single figure checksum of:"), run("ChecksumSingleFigure", null, "Cancel"));

		File missing = new File(Files.createTempDirectory("decompile").toFile(), "Missing.jar");
		// The message names the canonical path, so the test builds that path the same way.
		assertEquals(List.of("Open: ", "Message: " + missing.getCanonicalPath() + " does not exist!"), run("Decompile", missing.getPath(), "Open", null, "OK"));
		assertEquals(List.of("Open: "), run("Decompile", null, "Cancel"));
	}
}
