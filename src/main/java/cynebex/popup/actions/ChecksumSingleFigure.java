/*
 * Asks for a string of digits in a Swing input dialog and shows a check digit computed from it
 * with alternating 3/1 weights. It first applies the same update check and Tools.con cleanup as
 * the other handlers.
 */
package cynebex.popup.actions;

import cynebex.Activator;
import cynebex.Tools;

import java.math.BigInteger;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * SingleFigure Pruefziffer Methode
 */
public class ChecksumSingleFigure extends AbstractHandler {
	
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
		String originalValue = JOptionPane.showInputDialog(Activator.frame, "Calculate single figure checksum of:");
		// Cancelled or blank input ends the command silently; only non-blank input that is not all
		// digits gets a message.
		if (originalValue!=null && !originalValue.trim().isEmpty()){
			originalValue = originalValue.trim();
			if (!originalValue.matches("[0-9]+"))
				JOptionPane.showMessageDialog(Activator.frame, "The number has to consist of digits only!");
			else
				JOptionPane.showMessageDialog(Activator.frame, Integer.toString(ChecksumSingleFigure.berechnePZ1(originalValue)));
		}
		return null;
	}

	
	private static int berechnePZ1(String wert){
         int mp = 3;
         int pz = 0;
         BigInteger bi = null;

         // Weighting starts at the rightmost digit, so weights line up from the right whatever the
         // length; e.g. "123" gives 3·3 + 2·1 + 1·3 = 14, so 10 - 4 = 6.
         for(int pos=wert.length() - 1;pos>=0;pos--) {
             bi = new BigInteger(wert.substring(pos,pos + 1));
             pz = pz + (bi.intValue() * mp);
             mp = (mp == 3) ? 1 : 3;
         }

         pz = 10 - (pz % 10);
         // A sum that is a multiple of 10 would give 10, which becomes 0.
         pz = (pz == 10) ? 0 : pz ;
         return pz;
	}
}
