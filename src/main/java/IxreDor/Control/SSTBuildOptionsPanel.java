/*
 * Every check-box click and every text edit calls checkForDiff, which builds a fresh
 * SSTBuildOptions from the four inputs and compares it with a clone of the PROGSCHED's options
 * taken by setProgsched. Listeners are told only when the changed/unchanged state flips, and
 * isChanged reports it. The baseline moves only through setProgsched, which reset also calls after
 * a store or retrieve. accept writes the edits into the live options and leaves the baseline and
 * the changed flag as they are.
 */
package IxreDor.Control;

import General.FC;
import General.KeyPressedAware;
import General.PosIntegerField;

import IxreDor.Data.ProgSched;
import IxreDor.IxreDor_ControlPar;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The "SST Build Options" tab: the options of the PROGSCHED's SST queue build. Edits are
 * compared with the options as they were when the PROGSCHED was set or stored, and written into
 * the PROGSCHED by accept().
 */
public class SSTBuildOptionsPanel extends JPanel implements KeyPressedAware {
  private ProgSched progsched;
  private SSTBuildOptions prevOptions;
  /**
   * Starts false so the first comparison after setProgsched notifies only if the edits differ.
   */
  private boolean changed = false;
  private JCheckBox ckbSnap = new JCheckBox("Snap SST starts to the time grid (hours)");
  private JCheckBox ckbSnapCampaigns = new JCheckBox("Snap campaigns to the time grid");
  private PosIntegerField txtSnapOffset = new PosIntegerField();
  private PosIntegerField txtAltitude = new PosIntegerField();
  /**
   * Dispatch iterates over a copy, so a listener may add or remove listeners while being notified.
   */
  private transient Vector<SSTBuildChangedListener> changedListeners = new Vector<SSTBuildChangedListener>();
  /**
   * One shared event is sent every time; it carries only this panel as its source.
   */
  private final transient SSTBuildChangedEvent CHANGED_EVENT = new SSTBuildChangedEvent(this);

  public SSTBuildOptionsPanel(IxreDor_ControlPar cp, ProgschedPanels owner) {
    super(new FlowLayout(FlowLayout.LEFT));
    txtSnapOffset.setColumns(8);
    txtAltitude.setColumns(6);
    // Four rows: the two check boxes, then the two labelled number fields.
    JPanel grid = new JPanel(new GridLayout(4, 1, 4, 4));
    grid.add(ckbSnap);
    grid.add(ckbSnapCampaigns);
    grid.add(row("Offset of the time grid from the hour, ms", txtSnapOffset));
    grid.add(row("Default altitude of Day/Night rules, km", txtAltitude));
    add(grid);
    ActionListener action = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkForDiff();
      }
    };
    ckbSnap.addActionListener(action);
    ckbSnapCampaigns.addActionListener(action);
    DocumentListener document = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { checkForDiff(); }
      public void removeUpdate(DocumentEvent e) { checkForDiff(); }
      public void changedUpdate(DocumentEvent e) { checkForDiff(); }
    };
    txtSnapOffset.getDocument().addDocumentListener(document);
    txtAltitude.getDocument().addDocumentListener(document);
    // The listeners are already installed, so the setText calls inside setProgsched already run
    // checkForDiff.
    setProgsched(owner.getProgsched());
  }

  private static JPanel row(String label, JComponent field) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    panel.add(new JLabel(label));
    panel.add(field);
    return panel;
  }

  public void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
    SSTBuildOptions options = progsched.getSSTBuildOptions();
    // The clone is made before the fields are filled, because each setText fires the document
    // listener, which compares with prevOptions; the clone also keeps the baseline fixed when
    // accept later writes into the live options.
    prevOptions = (SSTBuildOptions)options.clone();
    // For a read-only PROGSCHED the inputs are locked, and accept also skips writing.
    boolean editable = !progsched.isReadonly();
    ckbSnap.setEnabled(editable);
    ckbSnapCampaigns.setEnabled(editable);
    txtSnapOffset.setEditable(editable);
    txtAltitude.setEditable(editable);
    ckbSnap.setSelected(options.getSnapToTimeGrid());
    ckbSnapCampaigns.setSelected(options.getSnapCampaignsToTimeGrid());
    // Filling one field fires checkForDiff while the other field still holds old text, so
    // listeners may see a passing flip; the last call settles the state.
    txtSnapOffset.setText("" + options.getSnapOffsetFromHour_ms());
    // The altitude is held as a whole number, so the double getter is cast back for display.
    txtAltitude.setText("" + (int)options.getDefaultAltitude_km());
    checkForDiff();
  }

  /** Takes the stored options as the new baseline; a retrieve shows the retrieved PROGSCHED. */
  public void reset(ProgSchedStorageEvent e) {
    // After a store the same PROGSCHED is reloaded, so its stored options become the baseline and
    // changed normally falls back to false.
    setProgsched(e.isRetrieved() ? e.getProgsched() : progsched);
  }

  /**
   * An empty field counts as 0 and larger values are cut to max; for example "4000000" in the
   * offset field gives 3599999.
   */
  private static int getInt(PosIntegerField field, int max) {
    String text = field.getText().trim();
    return text.length() == 0 ? 0 : Math.min(max, FC.StringToInteger(text));
  }

  /** The options as edited. */
  private SSTBuildOptions getEdited() {
    // All four values are overwritten, so the constructor's defaults never take part in the
    // comparison.
    SSTBuildOptions options = new SSTBuildOptions();
    options.putSnapToTimeGrid(ckbSnap.isSelected());
    options.putSnapCampaignsToTimeGrid(ckbSnapCampaigns.isSelected());
    options.putSnapOffsetFromHour_ms(getInt(txtSnapOffset, 3599999));
    options.putDefaultAltitude_km(getInt(txtAltitude, 10000));
    return options;
  }

  private void checkForDiff() {
    boolean diff = !getEdited().equals(prevOptions);
    // Only flips are reported: typing a second digit while already changed sends nothing.
    if (diff == changed) return;
    changed = diff;
    for (SSTBuildChangedListener listener : new Vector<SSTBuildChangedListener>(changedListeners))
      listener.stateChanged(CHANGED_EVENT);
  }

  public boolean isChanged() {
    return changed;
  }

  /** Writes the edited options into the PROGSCHED. */
  public void accept() {
    // On a read-only PROGSCHED the edits are silently dropped.
    if (!progsched.isReadonly())
      progsched.getSSTBuildOptions().put(getEdited());
  }

  public void addSSTBuildChangedListener(SSTBuildChangedListener listener) {
    changedListeners.add(listener);
  }

  public void removeSSTBuildChangedListener(SSTBuildChangedListener listener) {
    changedListeners.remove(listener);
  }

  /**
   * The key handlers of KeyPressedAware do nothing here.
   */
  public void keyTyped(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }
}
