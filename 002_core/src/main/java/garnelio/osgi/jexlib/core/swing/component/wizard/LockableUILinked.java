/*
 * Keeps a LockableUI unlocked only while a button is selected: the constructor sets the lock from
 * the button's current state and registers itself as item listener, then each selection change
 * toggles the lock.
 */
package garnelio.osgi.jexlib.core.swing.component.wizard;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

import org.jdesktop.jxlayer.plaf.ext.LockableUI;

public class LockableUILinked<C extends LockableUI> implements ItemListener
{
	
	private final ItemSelectable itemSelectable;
	private final C lockableUI;
	
	public LockableUILinked(final AbstractButton abstractButton, C lockableUI)
	{
		this.itemSelectable = abstractButton;
		this.lockableUI = lockableUI;
		this.lockableUI.setLocked(!abstractButton.isSelected());
		this.itemSelectable.addItemListener(this);
	}
	
	public C	getLockableUI()
	{
		return this.lockableUI;
	}

	@Override
	public void itemStateChanged(final ItemEvent e)
	{
		// Only ITEM_STATE_CHANGED events are acted on; other event ids are ignored.
		switch (e.getID())
		{
			case ItemEvent.ITEM_STATE_CHANGED:
				applyItemStateChanged(e.getStateChange());
				break;
		}
	}
	
	private void applyItemStateChanged(int stateChange)
	{
		// Any state other than SELECTED or DESELECTED leaves the lock as it is.
		if (stateChange == ItemEvent.SELECTED)
		{
			this.lockableUI.setLocked(false);
		}
		else if (stateChange == ItemEvent.DESELECTED)
		{
			this.lockableUI.setLocked(true);
		}
	}

}
