/*
 * Writes a VNC log with one session from yesterday and two from today, then checks the session
 * summary that NESAS107 shows. A session that has a disconnect line gets a time range, and one
 * without a disconnect is reported as currently online.
 */
package cynebex.tests;

import static cynebex.tests.Workbench.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The VNC log: the log server's share is, on Linux, a plain file of that name in the working directory. */
public class VncLogTest {

	@Test
	public void listSessionsOfToday() throws Exception {
		// The same unpadded day format the log uses. Yesterday's connection must not appear in
		// today's summary.
		SimpleDateFormat day = new SimpleDateFormat("d/M/yyyy");
		String today = day.format(new Date());
		String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
		Path log = Paths.get("\\\\logserver.example\\C$\\Program Files\\UltraVNC\\mslogon.log");
		Files.writeString(log, yesterday + " 08:00  Connection received from 127.0.0.7 using carl\n"
				+ today + " 09:15  Connection received from 127.0.0.5 using anna\n"
				+ today + " 10:30  Client 127.0.0.5 disconnected\n"
				+ today + " 11:00  Connection received from 127.0.0.6 using bernd\n");
		try {
			assertEquals(List.of("Log: Connection received from 09:15 till 10:30 with user anna and IP 127.0.0.5\n"
					+ "Currently online is user bernd since 11:00 with IP 127.0.0.6\n"), run("NESAS107", null, "OK"));
		} finally {
			// Removed even when the assertion fails, so the next run starts from a new file.
			Files.delete(log);
		}
	}
}
