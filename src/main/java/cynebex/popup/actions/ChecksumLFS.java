/*
 * Asks for a nine-digit number in a Swing input dialog and shows the single check digit computed
 * from it. Before that, it applies the same update check and Tools.con rollback-and-close step as
 * the other handlers.
 */
package cynebex.popup.actions;

import cynebex.Activator;
import cynebex.Tools;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * LFS Pruefziffer Nr
 */
public class ChecksumLFS extends AbstractHandler {
	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		try {
			if (Tools.isNotUpToDate()) return null;
		} finally {
			try{
				if (Tools.con!=null && !Tools.con.isClosed()){
					try{
						Tools.con.rollback();
						Tools.con.close();
					} catch (SQLException e){}
					Tools.con=null;
				}
			} catch (SQLException e){ e.printStackTrace();}
		}
		String originalLFSNumber = JOptionPane.showInputDialog(Activator.frame, "Calculate LFS checksum of:");
		
		// A null result means the dialog was cancelled; leading and trailing spaces are ignored
		// when checking for exactly nine digits.
		if (originalLFSNumber==null || !originalLFSNumber.trim().matches("[0-9]{9}")){
			JOptionPane.showMessageDialog(Activator.frame, "The number has to be 9 digits long!");
		} else {
			originalLFSNumber = originalLFSNumber.trim();
			JOptionPane.showMessageDialog(Activator.frame, Integer.toString(ChecksumLFS.getCreateLFSPruefziffer(originalLFSNumber)));
		}
		return null;
	}
	
	/**
	 * Berechnet die Pruefziffer
	 */
	private static int getCreateLFSPruefziffer (String originalLFSNumber){
		int zahlInt = 0;
		String zahlString = null;
		int summeInt = 0;
		int tmpSummeInt = 0;
		// The weight toggles before each use, so the digits are weighted 3, 1, 3, … starting from
		// the left.
		int gewichtung = 1;
	
		try {
			if (originalLFSNumber.length() == 9) {
				// LFS Pruefziffer create
				for (int i = 0; i < originalLFSNumber.length(); i++) {
					if (gewichtung == 3)
						gewichtung = 1; else if (gewichtung == 1)
							gewichtung = 3;
					zahlString = originalLFSNumber.substring(i, (i + 1));
					zahlInt = Integer.parseInt(zahlString);
					tmpSummeInt = gewichtung * zahlInt;
					summeInt += tmpSummeInt;
				}
				// Example "123456789": 3+2+9+4+15+6+21+8+27 = 95, and 10 - 5 = 5; a sum ending in
				// 0 yields 10, which the return maps to 0.
				summeInt = 10 - (summeInt % 10);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// When the input is not nine long, summeInt stays 0 and the result is 0.
		return summeInt == 10 ? 0 : summeInt;
	}
}
