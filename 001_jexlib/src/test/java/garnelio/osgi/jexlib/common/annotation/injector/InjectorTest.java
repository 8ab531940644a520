/*
 * Checks that the action and resource injectors fill a target object from annotations.
 * ActionInjector puts one action per annotated method into an ActionMap, with names and enabled
 * state taken from the actions bundle, and ResourceInjector sets annotated fields to bundle texts
 * and icons.
 */
package garnelio.osgi.jexlib.common.annotation.injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.JexResource;
import garnelio.osgi.jexlib.common.util.JexLibCommonStatic;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;

import org.junit.Test;

public class InjectorTest {

	private int commits;

	@JexResource(source = JexLibCommonStatic.PROPERTIES_ACTIONS, value = "DataBase.rollback.Name")
	private String rollbackLabel;

	@JexResource(source = JexLibCommonStatic.ICON_16_HELP)
	private Icon helpIcon;

	@JexResource(source = JexLibCommonStatic.PROPERTIES_ACTIONS, value = "DataBase.importCSV")
	private final JButton importButton = new JButton();

	/**
	 * Not called directly; the test runs it through the injected action and counts the calls.
	 */
	@JexAction(source = JexLibCommonStatic.PROPERTIES_ACTIONS, prefix = "DataBase")
	private void commit() {
		commits++;
	}

	/**
	 * Registered under the key removeRow instead of the method name, and expected to start
	 * disabled.
	 */
	@JexAction(source = JexLibCommonStatic.PROPERTIES_ACTIONS, prefix = "DataBase", value = "removeRow", enabledProperty = false)
	private void remove(ActionEvent event) {
		commits--;
	}

	@Test
	public void actionsAndResourcesComeFromTheBundle() {
		final ActionMap actions = new ActionMap();
		ActionInjector.inject(this, actions);
		final Action commit = actions.get("commit");
		assertEquals("Commit", commit.getValue(Action.NAME));
		commit.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "commit"));
		assertEquals(1, commits);
		assertEquals("Remove row", actions.get("removeRow").getValue(Action.NAME));
		assertFalse(actions.get("removeRow").isEnabled());

		// Resources are injected after the action checks; the final button field is not replaced,
		// only given its text.
		ResourceInjector.inject(this);
		assertEquals("Rollback", rollbackLabel);
		assertNotNull(helpIcon);
		assertEquals(16, helpIcon.getIconWidth());
		assertEquals("Import CSV", importButton.getText());
	}

	@Test
	public void missingIconResourceGivesNoIcon() {
		// An unknown resource path gives null rather than an exception.
		assertNull(ResourceInjector.getIcon(InjectorTest.class, "/no/such/icon.png"));
	}
}
