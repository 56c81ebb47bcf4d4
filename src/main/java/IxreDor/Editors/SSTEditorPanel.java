/*
 * Lays out the right side of the SST tab: a RuleEditor above a rule-count label, and a read-only
 * text area of campaigns below. refresh reads every shown value from SSTsPanel.getProgsched() each
 * time, so it must run after the PROGSCHED or its rules change; SSTsPanel calls it on
 * setProgsched, reset and rule count changes.
 */
package IxreDor.Editors;

import IxreDor.Data.SST.AbstractCampaign;
import IxreDor.Data.SST.Campaigns;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The right part of the SST tab: the rule editor, the rule count and the campaigns of the PROGSCHED.
 */
public class SSTEditorPanel extends JPanel {
  private final SSTsPanel sstsPanel;
  private RuleEditor ruleEditor;
  private JLabel lblRules = new JLabel(" ");
  private JTextArea txtCampaigns = new JTextArea(6, 40);

  public SSTEditorPanel(SSTsPanel sstsPanel) {
    super(new BorderLayout());
    this.sstsPanel = sstsPanel;
    ruleEditor = new RuleEditor(sstsPanel);
    // Campaigns are only displayed here, never edited.
    txtCampaigns.setEditable(false);
    JPanel north = new JPanel(new BorderLayout());
    JPanel south = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 2));
    south.add(lblRules);
    north.add(ruleEditor, BorderLayout.CENTER);
    north.add(south, BorderLayout.SOUTH);
    JScrollPane campaigns = new JScrollPane(txtCampaigns);
    campaigns.setBorder(BorderFactory.createTitledBorder("Campaigns"));
    add(north, BorderLayout.NORTH);
    add(campaigns, BorderLayout.CENTER);
    // refresh here needs the SSTsPanel's PROGSCHED already set, which SSTsPanel does before
    // creating this panel.
    refresh();
  }

  public RuleEditor getRuleEditor() {
    return ruleEditor;
  }

  /** Shows the rule count, the campaigns and the read-only state of the PROGSCHED. */
  void refresh() {
    lblRules.setText(" Rules: " + sstsPanel.getProgsched().getSchedulingRules().getNumberOfRules());
    Campaigns campaigns = sstsPanel.getProgsched().getCampaigns();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < campaigns.getNumberOfCampaigns(); i++) {
      AbstractCampaign c = campaigns.getCampaign(i);
      // Campaigns are numbered from 1, so the first line reads "1: schedule <n>  <start> - <end>"
      // with the times in short UT form.
      sb.append(i + 1).append(": schedule ")
        .append(c.getScheduleNumber())
        .append("  ").append(c.getStartTime().toShortUT()).append(" - ").append(c.getEndTime().toShortUT()).append('\n');
    }
    txtCampaigns.setText(sb.toString());
    // Buttons are disabled for a read-only PROGSCHED and enabled again on a later refresh
    // otherwise.
    ruleEditor.setReadonly(sstsPanel.getProgsched().isReadonly());
  }
}
