/*
 * Reads today's entries from a remote connection log and shows which sessions opened and closed
 * and which are still open. Each line dated today that reports a received connection or a client
 * disconnect is matched by one regular expression, which yields a time, an IPv4 address and, on
 * connection lines, a user. An open session is kept per IP in map as "time;IP;user"; a later
 * disconnect for that IP appends a finished session to the log and blanks the entry. Entries still
 * non-blank at the end are reported as online.
 */
package cynebex.popup.actions;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class NESAS107 extends AbstractHandler {	

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		
		// Day and month carry no leading zeros, and a log line must start with exactly this form
		// to count as today's.
		SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
		String today = sdf.format(new Date());
		
		try {
			StringBuilder log = new StringBuilder();
			
			// Group 1 is the time with an hour from 0 to 23, group 2 a dotted IPv4 address, and
			// group 3 the second word after the address; group 3 stays null when only one word
			// follows.
			Pattern pattern = Pattern.compile("^\\d+\\/\\d+\\/\\d+\\s((?:[0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9])\\s+(?:.*)\\s+((?:25[0-5]\\.|2[0-4][0-9]\\.|[01]?[0-9][0-9]?\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))(?:\\s\\w+$|\\s\\w+\\\\n|\\s\\w+\\s(\\w+))");
	
			// IP -> "time;IP;user" of the currently open connection
			final HashMap<String, String> map = new HashMap<String, String>();
			
			Path path = Paths.get("\\\\logserver.example\\C$\\Program Files\\UltraVNC\\mslogon.log");
			
			for (String string : Files.readAllLines(path, Charset.forName("UTF-8"))) {
				
				if ((string.startsWith(today) && string.contains("Connection received") && string.contains("using")) || (string.startsWith(today) && string.contains("disconnected") && string.contains("Client "))) {
				
					
				 	Matcher matcher = pattern.matcher(string);
				 	while (matcher.find()) {
				 	
				 	
				 		// A session is stored only when a user was captured; while an IP already
				 		// has an open entry, further connection lines for it are ignored.
				 		if (map.get(matcher.group(2)) == null || map.get(matcher.group(2)).trim().isEmpty()) {
				 			if (matcher.group(3) != null) {
				 				map.put(matcher.group(2), matcher.group(1) + ";" + matcher.group(2) + ";" + matcher.group(3));
				 			}					
				 		} else {
				 			
				 			// 1. = Time
				 			// 2. = IP
				 			// 3. = User
				 			if (string.startsWith(today) && string.contains("disconnected") && string.contains("Client ") && map.get(matcher.group(2)) != null) {
				 				
				 				// Splits the stored value back into time, IP and user; the end
				 				// time comes from the disconnect line.
				 				String[] connection = map.get(matcher.group(2)).split(";");				 				
				 				if (connection.length > 2) {
				 					log.append("Connection received from " + connection[0] + " till " + matcher.group(1) + " with user " + connection[2] + " and IP " + connection[1] + "\n");
				 					// Blanks rather than removes the entry, so the IP can open a
				 					// new session later and the final loop skips it.
				 					map.put(connection[1], "");
				 				}				 				
				 			}
				 		} 		
				 		
				 					 		
					}   
				}
		    }	
			
			// Blank entries belong to closed sessions; the remaining ones are reported as still
			// online.
			if (!map.isEmpty()) {				
				for (Map.Entry<String, String> entry : map.entrySet()) {		
					if (entry.getValue().equals(""))
						continue;
					
					
					String[] connection = entry.getValue().split(";");
					
					log.append("Currently online is user " + connection[2] + " since " + connection[0] + " with IP " + connection[1] + "\n");						
			     }
			}		
			
			MessageDialog.openInformation(shell, "Log", log.toString());
						
		} catch (IOException e) {
			// A missing or unreadable log ends with an error dialog and no report.
			MessageDialog.openError(shell, "Fehler", "Fehler " + e.getMessage());
		}
		
		return null;
	}
}
