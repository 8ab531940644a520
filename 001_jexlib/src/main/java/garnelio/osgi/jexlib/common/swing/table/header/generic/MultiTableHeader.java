/*
 * Stacks the components of several GarnelioTableHeader sections vertically in one panel and lets
 * each section be shown or hidden. A section is found by comparing its getHeaderComponent result
 * by identity with the panel's children, so each section must return the same component every
 * time. The list of sections keeps the order in which they were added.
 */
package garnelio.osgi.jexlib.common.swing.table.header.generic;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * {@link GarnelioTableHeader} implementation grouping multiple
 * {@link GarnelioTableHeader} sections into one panel.
 * 
 * @see JColumnTableHeader
 */
public class MultiTableHeader implements GarnelioTableHeader
{
	private final JPanel headerPanel;

	/**
	 * getHeaderSections returns this list itself, so callers that change it bypass the panel and
	 * the two drift apart.
	 */
	private final List<GarnelioTableHeader> headerSections = new LinkedList<GarnelioTableHeader>();

	/**
	 * Constructs and returns a new {@link MultiTableHeader}.
	 */
	public MultiTableHeader()
	{
		headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
	}

	public void setHeaderSectionVisibility(GarnelioTableHeader header, boolean visibility) 
	{
		for(Component component : headerPanel.getComponents())
		{
			if(component == header.getHeaderComponent())
			{
				component.setVisible(visibility);
			}
		}
	}
	
	public boolean isHeaderSectionVisible(GarnelioTableHeader header)
	{
		for(Component component : headerPanel.getComponents())
		{
			if(component == header.getHeaderComponent())
			{
				return component.isVisible();
			}
		}
		
		// A header that was never added counts as hidden. toggleHeaderSectionVisibility on it then
		// returns true while changing nothing.
		return false;
	}
	
	public boolean toggleHeaderSectionVisibility(GarnelioTableHeader header)
	{
		boolean visibility = !isHeaderSectionVisible(header);
		
		setHeaderSectionVisibility(header, visibility);
		
		return visibility;
	}
	
	public void addHeaderSection(GarnelioTableHeader header)
	{
		headerPanel.add(header.getHeaderComponent());
		headerSections.add(header);
	}
	
	public void removeHeaderSection(GarnelioTableHeader header)
	{
		headerPanel.remove(header.getHeaderComponent());
		headerSections.remove(header);
	}
	
	@Override
	public Component getHeaderComponent() {
		return headerPanel;
	}

	public List<GarnelioTableHeader> getHeaderSections()
	{
		return headerSections;
	}
}
