/*
 * Routes a tap on an ObviRix menu entry to one activity action. The entry at the tapped position
 * is read from menuItems, and its getMaxTime value serves as the command code for the switch.
 * Codes with no case are only logged.
 */
package mobi.obvirix;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import mobi.obvirix.b.ProcessInfo;

/** Click listener provide foreach menu action menu. */
final class CommandItemClickListener implements AdapterView.OnItemClickListener {
	
	/** Parent activity. */
	final ObviRix convert;
	
	/**
	 * Constructor.
	 * @param convert parent activity
	 */
	CommandItemClickListener(final ObviRix convert) {
		this.convert = convert;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// The position indexes menuItems directly, so the adapter must show that list in the same
		// order.
		final ProcessInfo info = convert.menuItems.get(position);
		final int result = info.getMaxTime();
		
		switch (result) {
			case 0:
				convert.showAbout();
				break;
			case 2:
				convert.refresh();
				break;
			case 7:
			// Codes 7 and 8 share one branch and pass the tapped view to selectionHelper.
			case 8:
				convert.selectionHelper.select(view);
				break;
			case 9:
				convert.addNewPreset();
				break;
			case 10:
				convert.subscribe();
				break;
			case 11:
				convert.restorePurchases();
				break;
			case 12:
				convert.showPrivacyTerms();
				break;
			case 13:
				convert.showEula();
				break;
			case 14:
				convert.logout();
				break;
			// Any other code leaves the screen unchanged and only writes a warning.
			default:
			    Log.w("ObviRix", "Command not hander yet:"+result);
				break;
		}
	}
	
}
