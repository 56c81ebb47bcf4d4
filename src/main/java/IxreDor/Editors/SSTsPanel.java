/*
 * Builds the SST tab from an SSTRuleListPanel on the left and an SSTEditorPanel in the centre,
 * both working on the PROGSCHED held here. The rule list is created first and the editor second,
 * and the editor reaches back through getProgsched and getListPanel. Rule-list change events are
 * relayed to this panel's own SSTsChangedListeners as one shared event. Replacing or reloading the
 * PROGSCHED updates the field, then the list, then refreshes the editor.
 */
package IxreDor.Editors;

import General.KeyPressedAware;

import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.ProgSched;
import IxreDor.IxreDor_ControlPar;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The "SST/Rules/Campaigns" tab: the scheduling rule list, the rule editor and the campaigns.
 */
public class SSTsPanel extends JPanel implements KeyPressedAware {
  private ProgSched progsched;
  private SSTRuleListPanel listPanel;
  /**
   * Stays null until the constructor creates the editor, after the list panel has been built with
   * this panel.
   */
  private SSTEditorPanel editorPanel = null;
  private transient Vector<SSTsChangedListener> changedListeners = new Vector<SSTsChangedListener>();
  /**
   * One event object is reused for every notification, since it carries only the source.
   */
  private final transient SSTsChangedEvent CHANGED_EVENT = new SSTsChangedEvent(this);

  public SSTsPanel(IxreDor_ControlPar cp, ProgschedPanels owner) {
    super(new BorderLayout());
    progsched = owner.getProgsched();
    listPanel = new SSTRuleListPanel(cp.getClnCP(), progsched, this);
    editorPanel = new SSTEditorPanel(this);
    listPanel.addRuleListChangedListener(new RuleListChangedListener() {
      public void stateChanged(RuleListChangedEvent e) {
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without disturbing the loop.
        for (SSTsChangedListener listener : new Vector<SSTsChangedListener>(changedListeners))
          listener.stateChanged(CHANGED_EVENT);
      }
    });
    // The list starts at its first rule.
    listPanel.moveToStart();
    add(listPanel, BorderLayout.WEST);
    add(editorPanel, BorderLayout.CENTER);
  }

  public SSTRuleListPanel getListPanel() {
    return listPanel;
  }

  /** Null while the panel is being built. */
  public SSTEditorPanel getEditorPanel() {
    return editorPanel;
  }

  public ProgSched getProgsched() {
    return progsched;
  }

  public void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
    listPanel.setProgsched(progsched);
    editorPanel.refresh();
  }

  public void reset(ProgSchedStorageEvent e) {
    // Only a retrieved PROGSCHED replaces the held one; for other storage events the list is reset
    // and the editor refreshed against the current one.
    if (e.isRetrieved()) progsched = e.getProgsched();
    listPanel.reset(e);
    editorPanel.refresh();
  }

  public void numberOfRulesChanged() {
    editorPanel.refresh();
  }

  /**
   * The change state is the rule list's; this panel keeps none of its own.
   */
  public boolean isChanged() {
    return listPanel.isChanged();
  }

  /** Drops the rules whose schedules became empty and shows the list again. */
  public void update() {
    // Rules are updated against the PROGSCHED's schedules before the list redraws its entries.
    progsched.getSchedulingRules().update(progsched.getSchedules());
    listPanel.updateAllEntries();
  }

  public void addSSTsChangedListener(SSTsChangedListener listener) {
    changedListeners.add(listener);
  }

  public void removeSSTsChangedListener(SSTsChangedListener listener) {
    changedListeners.remove(listener);
  }

  public void keyTyped(KeyEvent e) {
  }

  /** Up/Down, PgUp/PgDn and Ctrl+Home/End move in the rule list. */
  public void keyPressed(KeyEvent e) {
    // Ctrl counts only as the sole modifier; arrows and page keys move with or without it.
    boolean ctrl = e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK;
    switch (e.getKeyCode()) {
      case KeyEvent.VK_UP: listPanel.moveUp(); break;
      case KeyEvent.VK_DOWN: listPanel.moveDown(); break;
      case KeyEvent.VK_PAGE_UP: listPanel.movePageUp(); break;
      case KeyEvent.VK_PAGE_DOWN: listPanel.movePageDown(); break;
      // Home and End without Ctrl return unconsumed, leaving them to other handlers.
      case KeyEvent.VK_HOME: if (!ctrl) return; listPanel.moveToStart(); break;
      case KeyEvent.VK_END: if (!ctrl) return; listPanel.moveToEnd(); break;
      default: return;
    }
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }
}
