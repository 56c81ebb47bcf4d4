package IxreDor.Control;

import General.KeyPressedAware;

import Graph.UIDef;

import IxreDor.Const;
import IxreDor.Editors.ProgramsPanel;
import IxreDor.Editors.SSTsPanel;
import IxreDor.Editors.SchedulesPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JTabbedPane;

/**
 * Holds the programs, schedules, SST and build-options panels as four tabs, colours each tab by
 * its modified state and selection, and forwards key events to the selected panel.
 */
public class ProgschedTabbedPane
	extends JTabbedPane
	implements KeyPressedAware
{
	/**
	 * These indices are tab positions, since addTabs adds the tabs in this order, and
	 * setSelectedIndex switches on them.
	 */
	private static final int P_PROGRAMS=0;
	private static final int P_SCHEDULES=1;
	private static final int P_SST_QUEUE=2;
	private static final int P_OPTIONS=3;
	private final int MAX_NUMBER_OF_TABS = 4;
	private boolean readonly = false;
	private ProgramsPanel programsPanel;
	private SchedulesPanel schedulesPanel;
	private SSTsPanel sstsPanel;
	private SSTBuildOptionsPanel sstBuildOptionsPanel;
	private int tabPlacement;
	private String progschedType;	// shown in the tab tooltips

	private class Tab {
		private String shortTitle;
		private String longTitle;
		Component component;
		boolean dataModified;

		Tab(String shortTitle, String longTitle, Component component) {
			this.shortTitle = shortTitle;
			this.longTitle = longTitle;
			this.component = component;
		}

		String getTitle() {
			// Tabs placed at LEFT or RIGHT get the short title.
			if (tabPlacement == JTabbedPane.TOP || tabPlacement == JTabbedPane.BOTTOM) return longTitle;
			return shortTitle;
		}

		String getTooltip() {
			// Needs progschedType to be non-null. With "" it gives "Programs of
			// &nbsp;<b>Progsched</b>", and with " Active " it gives "Programs of &nbsp;<b> Active
			// Progsched</b>".
			return "<HTML>" + longTitle + " of "
				+ (progschedType.length() > 0 ? "&nbsp;<b>" + progschedType : "&nbsp;<b>") + "Progsched</b>"
				+ (dataModified ? "<BR><B><FONT COLOR=\"BLUE\">m o d i f i e d</FONT></B>" : "")
				+ "</HTML>";
		}
	}

	private Tab[] tabs = new Tab[MAX_NUMBER_OF_TABS];

	// ============================================================= public

	/**
	* 
	* 	@param readonly	If true then the progsched is readonly
	*/
	public ProgschedTabbedPane(boolean readonly,
							   ProgramsPanel programsPanel,
							   SchedulesPanel schedulesPanel,
							   SSTsPanel sstsPanel,
							   SSTBuildOptionsPanel sstBuildOptionsPanel,
							   int tabPlacement)
	{
		super(tabPlacement);
		this.tabPlacement = tabPlacement;
		setProgschedPanels(readonly, programsPanel, schedulesPanel, sstsPanel, sstBuildOptionsPanel);
	}

	/**
	* 
	* 	@param readonly	If true then the progsched is readonly
	*/
	public void setProgschedPanels(boolean readonly,
							   ProgramsPanel programsPanel,
							   SchedulesPanel schedulesPanel,
							   SSTsPanel sstsPanel,
							   SSTBuildOptionsPanel sstBuildOptionsPanel)
	{
		this.readonly = readonly;
		this.programsPanel = programsPanel;
		this.schedulesPanel = schedulesPanel;
		this.sstsPanel = sstsPanel;
		this.sstBuildOptionsPanel = sstBuildOptionsPanel;		
		// Must come before addTabs, because the tooltips built there read progschedType.
		setProgschedType();
		addTabs();
	}

	private void addTabs()
	{
		// Clears existing tabs so a rebuild does not append duplicates, which keeps tab positions
		// equal to the array indices.
		removeAll();
		createTab(P_PROGRAMS,	"Prog",		"Programs",		programsPanel);
		createTab(P_SCHEDULES,	"Schd",		"Schedules",	schedulesPanel);
		createTab(P_SST_QUEUE,	"SST", 		"SST/Rules/Campaigns", sstsPanel);
		createTab(P_OPTIONS,	"Options",  "SST Build Options", sstBuildOptionsPanel);
		for (int i=0; i < MAX_NUMBER_OF_TABS; i++) {
			addTab(tabs[i].getTitle(), null, tabs[i].component, tabs[i].getTooltip());
		}
	}

	private void createTab(int index, String shortTitle, String longTitle, Component component)
	{
		// Carries the modified flag over when a tab is rebuilt, so a placement change or panel
		// swap keeps the marker.
		boolean dataModified = (tabs[index] == null ? false : tabs[index].dataModified);
		tabs[index] = new Tab(shortTitle, longTitle, component);
		tabs[index].dataModified = dataModified;
	}

	/**
	* To inform this component that other components in the editor are modified
	* 
	* 	@param programsPanelChanged	true if ProgramsPanel changed
	* 	@param schedulesPanelChanged	true if SchedulesPanel changed
	* 	@param sstsPanelChanged		true if SSTsPanel changed
	* 	@param sstOptionsChanged	true if SSTBuildOptionsPanel changed
	*/
	public void setDiff(boolean programsPanelChanged, boolean schedulesPanelChanged, boolean sstsPanelChanged, boolean sstOptionsChanged)
	{
		// Assumes all four tabs are present, with positions matching the array.
		tabs[P_PROGRAMS].dataModified = programsPanelChanged;
		tabs[P_SCHEDULES].dataModified = schedulesPanelChanged;
		tabs[P_SST_QUEUE].dataModified = sstsPanelChanged;
		tabs[P_OPTIONS].dataModified = sstOptionsChanged;
		for (int i=0; i < MAX_NUMBER_OF_TABS; i++) {
			setToolTipTextAt(i, tabs[i].getTooltip());
		}
		paintTabs();
	}

	/**
	* 
	* 	@param readonly	If true then the progsched is readonly
	*/
	public void setReadonly(boolean readonly)
	{
		if (this.readonly == readonly) return;
		this.readonly = readonly;
		setProgschedType();
		for (int i=0; i < MAX_NUMBER_OF_TABS; i++) {
			setToolTipTextAt(i, tabs[i].getTooltip());
		}
		// On becoming readonly, modified flags are cleared only if any is set, so nothing is
		// repainted otherwise.
		if (this.readonly)
			if (tabs[P_PROGRAMS].dataModified || tabs[P_SCHEDULES].dataModified || tabs[P_SST_QUEUE].dataModified || tabs[P_OPTIONS].dataModified)
				setDiff(false, false, false, false);
	}

	public void setTabPosition(int tabPlacement)
	{
		this.tabPlacement = tabPlacement;
		super.setTabPlacement(tabPlacement);
		// Titles depend on placement, so the tabs are rebuilt.
		addTabs();
	}

	//---------------------------------------------------------------------
	public ProgramsPanel getProgramsPanel()
	{
		return programsPanel;
	}

	//---------------------------------------------------------------------
	public SchedulesPanel getSchedulesPanel()
	{
		return schedulesPanel;
	}

	//---------------------------------------------------------------------
	public SSTsPanel getSSTsPanel()
	{
		return sstsPanel;
	}

	//---------------------------------------------------------------------
	public SSTBuildOptionsPanel getSSTBuildOptionsPanel()
	{
		return sstBuildOptionsPanel;
	}

	//---------------------------------------------------------------------
	public synchronized void moveToNextTab()
	{
		int nTabs = this.getTabCount();
		int currentTab = this.getSelectedIndex();
		// Wraps around: with 4 tabs, index 3 goes to 0. The overridden setSelectedIndex may veto
		// the move.
		if (currentTab < nTabs-1) ++currentTab;
		else currentTab = 0;
		setSelectedIndex(currentTab);
	}

	/**
	* Sets selected index to previous tab
	*/
	//---------------------------------------------------------------------
	public void moveToPrevTab()
	{
		int nTabs = this.getTabCount();
		int currentTab = this.getSelectedIndex();
		// Wraps around: index 0 goes to nTabs-1, which is 3 with 4 tabs.
		if (currentTab > 0) --currentTab;
		else currentTab = nTabs-1;
		setSelectedIndex(currentTab);
	}

	// ============================================================= private

	/**
	*  paints all tabs with their appropriate colors given the diff status and selection.
	*/
	private void paintTabs() { for (int i = 0; i < this.getTabCount(); i++) paintTab(i); }

	/**
	*  paints a tab with appropriate colors given the diff status and selection.
	* 
	* 	@param index index of the tab to paint.
	* */
	private void paintTab(int index)
	{
		Color fg = getForeground();
		Color bg = getBackground();

		// Unselected tabs use the attention colours only when modified. The selected tab takes a
		// different foreground depending on its modified state.
		if (index != this.getSelectedIndex()) { // not the selected tab:
			if (tabs[index].dataModified) {
				fg = Const.ATTENTION_OP_FGCOLOR;
				bg = Const.ATTENTION_OP_BGCOLOR;
			}
		} else { // selected tab:
			if (!tabs[index].dataModified) {
				fg = UIDef.getTextFieldSelectionForeground(Color.BLUE);
				bg = UIDef.getTextFieldSelectionBackground(Color.WHITE);
			} else {
				fg = new Color(196, 64, 0);
				bg = UIDef.getTextFieldSelectionBackground(Color.WHITE);
			}
		}
		setForegroundAt(index, fg);
		setBackgroundAt(index, bg);
	}

	/**
	* Overrides super to save the data edited in the programs or schedules panel
	* before leaving its tab
	* 
	* 	@param newIndex tab-index to change to
	*/
	@Override
	public void setSelectedIndex(int newIndex)
	{
		// Readonly skips the save and never vetoes the change.
		if (readonly) {	// No changes possible, so nothing to save
	        super.setSelectedIndex(newIndex);
			return;
		}
		boolean allowedToChangeTab = true;
		// This is the tab being left. It is -1 when nothing is selected yet, which matches no
		// case, so the change is allowed.
		int oldIndex = model.getSelectedIndex();
		switch (oldIndex) {
			case P_PROGRAMS:
				// A failed save keeps the current tab. After a successful save, the following
				// panel is updated.
				allowedToChangeTab = programsPanel.getListPanel().saveEdited(true);
				if (allowedToChangeTab) schedulesPanel.update();
				break;
			case P_SCHEDULES:
				allowedToChangeTab = schedulesPanel.getListPanel().saveEdited(true);
				if (allowedToChangeTab) sstsPanel.update();
				break;
			case P_SST_QUEUE : 
			case P_OPTIONS : 
				break;
		}
        // On a veto the old index is reselected.
        super.setSelectedIndex((allowedToChangeTab ? newIndex : oldIndex));
		// Colours depend on the selection, so they are repainted after every change.
		paintTabs();
	}

	//---------------------------------------------------------------------
	/**
	* Forwards the key event to the selected tab's component
	* */
	@Override
	public void keyTyped(KeyEvent e)
	{
		// The selected component must implement KeyPressedAware, or the cast throws. With no tab
		// selected, the call fails on null.
		KeyPressedAware selected = (KeyPressedAware)(this.getSelectedComponent());
		selected.keyTyped(e);
	}

	//---------------------------------------------------------------------
	/**
	* Forwards the key event to the selected tab's component
	* */
	@Override
	public void keyPressed(KeyEvent e)
	{
		KeyPressedAware selected = (KeyPressedAware)(this.getSelectedComponent());
		selected.keyPressed(e);
	}

	//---------------------------------------------------------------------
	/**
	* Forwards the key event to the selected tab's component
	* */
	@Override
	public void keyReleased(KeyEvent e)
	{
		KeyPressedAware selected = (KeyPressedAware)(this.getSelectedComponent());
		selected.keyReleased(e);
	}

	/**
	* Sets the progsched type shown in the tab tooltips
	* */
	private void setProgschedType()
	{
		// The spaces around " Active " and " Edited " separate the word inside the tooltip text.
		if (readonly)		progschedType = " Active ";
		else if (Const.getCP().isInstrumentOnlineMode() && Const.getUnattendedModePossible())	progschedType = " Edited ";
		else		progschedType = "";
	}

} // ProgschedTabbedPane
