package garnelio.osgi.jexlib.core.swing.layer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.plaf.ComponentUI;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.LayerUI;

/**
 * Layer over a component.
 */
public abstract class AbstractLayerComponent {
	private JXLayer localLayerUsed = null;
	private boolean componentLayerDisplayed;
	private boolean componentLayerInstalled;
	private int layerInsets = 10;

	/**
	 * Display layer over given component.
	 * 
	 * @param component
	 *            layer target
	 * @throws Exception
	 *             Failure when calling get Component
	 */
	public void displayLayer(Component component) throws Exception {
		// Flag updated
		componentLayerDisplayed = true;

		// Ensure event dispatch thread
		if (!EventQueue.isDispatchThread()) {
			// Wrong thread continue without layer
			componentLayerDisplayed = false;
			return;
		}

		// Remove any layer previously displayed
		hideLayer();

		// Wrap the component in a layer
		localLayerUsed = installLayer(component);

		// A null layer means installLayer found no parent, so the component stays unwrapped and
		// the layer is reported as not displayed.
		if (localLayerUsed != null) {
			// Get ui from model
			ComponentUI componentUI = getLayerUI();

			// Only a LayerUI can be set on a JXLayer; any other ComponentUI leaves the component
			// wrapped but with its standard painting.
			if (!(componentUI instanceof LayerUI<?>)) {
				// The layer is not valid we keep standard effect
				componentLayerDisplayed = false;
			} else {
				// Force effect
				LayerUI<?> layerUI = (LayerUI<?>) componentUI;
				localLayerUsed.setUI(layerUI);

				// Generic usage
				onInstalledLayerUI();

				// Add generic layer
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The layer may have been hidden before this deferred task runs, so it
						// does nothing once hideLayer has cleared the field.
						if (localLayerUsed != null) {
							// Replace glass pane content by the layer component
							localLayerUsed.getGlassPane().removeAll();
							// GridBagLayout with NONE fill and CENTER anchor keeps the layer
							// component at its preferred size, centred over the whole layer.
							localLayerUsed.getGlassPane().setLayout(
									new GridBagLayout());
							localLayerUsed.getGlassPane().add(
									getLayerComponent(),
									new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
											GridBagConstraints.CENTER,
											GridBagConstraints.NONE,
											new Insets(0, 0, 0, 0), 0, 0));
						}
					}
				});
			}
		} else {
			// Layer fails
			componentLayerDisplayed = false;
		}
	}

	/**
	 * Override default insets (10).
	 * 
	 * @param layerInsets
	 *            insets used
	 */
	public void setLayerComponentInsets(int layerInsets) {
		this.layerInsets = layerInsets;
	}

	/**
	 * Replace given component in its parent by a JXLayer wrapping it and
	 * return the layer.
	 * 
	 * @param component
	 *            component to wrap
	 * @return null if there is no parent container
	 */
	public JXLayer installLayer(Component component) throws Exception {
		// Flag updated
		componentLayerInstalled = true;

		// Locate main component
		Component parent = component.getParent();

		// Without a parent there is nothing to swap the component into, so null is returned and
		// the installed flag stays false.
		if (parent == null) {
			// Failure no valid parent attached
			componentLayerInstalled = false;
		} else {
			if (!(parent instanceof Container)) {
				// Failure unsupported parent type
				componentLayerInstalled = false;
			} else {
				// The flag is cleared here, but the code carries on and wraps the component in a
				// second layer inside the existing one.
				if (parent instanceof JXLayer) {
					// Failure already an instance of JXLayer
					componentLayerInstalled = false;
				}

				// Retrieve constraints in the case of grid bag layout
				Object componentConstraint = null;
				// Only GridBagLayout constraints are copied; for any other layout the layer is
				// added with null constraints.
				if (((Container) parent).getLayout() instanceof GridBagLayout) {
					componentConstraint = ((GridBagLayout) ((Container) parent)
							.getLayout()).getConstraints(component);
				}

				// Override actual component without changing constraints
				((Container) parent).remove(component);

				// Create layer instance to override visual transition
				JXLayer layer = null;
				((Container) parent).add(layer = new JXLayer(component),
						componentConstraint);
				// The component is now a child of the layer, no longer of its original parent.
				return layer;
			}
		}

		return null;
	}

	/**
	 * Clear glass pane and replace the JXLayer used by its owned component.
	 */
	public void hideLayer() {
		// Calling this when nothing is displayed does nothing, which lets displayLayer call it
		// first without a check.
		if (localLayerUsed != null) {
			// Prevent overlap
			(localLayerUsed).getGlassPane().removeAll();

			// Override actual layer if necessary
			if (localLayerUsed != null) {
				// The subclass callback runs while the layer is still in the hierarchy and before
				// its UI is removed.
				onUninstalledLayerUI();
				removeLayer(localLayerUsed);
				(localLayerUsed).setUI(null);
				// Clearing the field stops any pending glass pane task from displayLayer from
				// filling a removed layer.
				localLayerUsed = null;
			}
		}
	}

	/**
	 * Remove the JXLayer from its parent and replace it by its view.
	 * 
	 * @param jxLayer
	 *            Layer to remove
	 */
	@SuppressWarnings("rawtypes")
	private void removeLayer(JXLayer jxLayer) {
		// A layer already taken out of its parent is left as it is, and its view is not put back.
		Container container = jxLayer.getParent();
		Component component = jxLayer.getView();

		// Override actual layer if necessary
		if (container != null) {
			// Retrieve constraints in the case of grid bag layout
			Object componentConstraint = null;
			if (container.getLayout() instanceof GridBagLayout) {
				componentConstraint = ((GridBagLayout) container.getLayout())
						.getConstraints(jxLayer);
			}

			// Override actual layer without changing constraints
			container.remove(jxLayer);
			// The view takes the layer's place with the same grid bag constraints, so the form
			// layout is kept.
			container.add(component, componentConstraint);
		}
	}

	/**
	 * Layer displayed ?
	 * 
	 * @return Flag updated after call to displayLayer(Component)
	 */
	public boolean isComponentLayerDisplayed() {
		// The flag is false when the call was not on the event dispatch thread, when there was no
		// parent, or when getLayerUI gave no LayerUI.
		return componentLayerDisplayed;
	}

	/**
	 * Layer installed ?
	 * 
	 * @return Flag updated after call to installLayer(Component)
	 */
	public boolean isComponentLayerInstalled() {
		return componentLayerInstalled;
	}

	/**
	 * @return the visual component displayed in the layer glass pane.
	 */
	public abstract Component getLayerComponent();

	/**
	 * Called when layer is displayed.
	 */
	public abstract void onInstalledLayerUI();

	/**
	 * Called when layer is hidden.
	 */
	public abstract void onUninstalledLayerUI();

	/**
	 * @return Effect repainter used on the target component.
	 */
	public abstract ComponentUI getLayerUI();
}
