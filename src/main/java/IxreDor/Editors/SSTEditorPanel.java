package IxreDor.Editors;

import General.TimeScale;

import IxreDor.Data.AllSSTs;
import IxreDor.Data.SST.AbstractCampaign;
import IxreDor.Data.SST.AbstractSST;
import IxreDor.Data.SST.Campaigns;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The right part of the SST tab: the rule editor, the rule count, the campaigns of the PROGSCHED
 * and the SST queue its rules and campaigns build for the next 24 hours.
 */
public class SSTEditorPanel extends JPanel {
  private final SSTsPanel sstsPanel;
  private RuleEditor ruleEditor;
  private JLabel lblRules = new JLabel(" ");
  private JTextArea txtCampaigns = new JTextArea(6, 40);
  private JTextArea txtSSTs = new JTextArea(6, 40);
  private static final String[] SST_TYPES = {"default", "start", "range", "campaign"};

  public SSTEditorPanel(SSTsPanel sstsPanel) {
    super(new BorderLayout());
    this.sstsPanel = sstsPanel;
    ruleEditor = new RuleEditor(sstsPanel);
    txtCampaigns.setEditable(false);
    JPanel north = new JPanel(new BorderLayout());
    JPanel south = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 2));
    south.add(lblRules);
    north.add(ruleEditor, BorderLayout.CENTER);
    north.add(south, BorderLayout.SOUTH);
    txtSSTs.setEditable(false);
    JButton btnBuild = new JButton("Build SSTs of the next 24 h");
    btnBuild.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TimeScale from = new TimeScale();
        buildSSTs(from, new TimeScale(from.getTimeInMilliSeconds() + 24 * 3600000L));
      }
    });
    south.add(btnBuild);
    JScrollPane campaigns = new JScrollPane(txtCampaigns);
    campaigns.setBorder(BorderFactory.createTitledBorder("Campaigns"));
    JScrollPane ssts = new JScrollPane(txtSSTs);
    ssts.setBorder(BorderFactory.createTitledBorder("SST queue"));
    JPanel center = new JPanel(new GridLayout(2, 1));
    center.add(campaigns);
    center.add(ssts);
    add(north, BorderLayout.NORTH);
    add(center, BorderLayout.CENTER);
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
      sb.append(i + 1).append(": schedule ")
        .append(c.getScheduleNumber())
        .append("  ").append(c.getStartTime().toShortUT()).append(" - ").append(c.getEndTime().toShortUT()).append('\n');
    }
    txtCampaigns.setText(sb.toString());
    ruleEditor.setReadonly(sstsPanel.getProgsched().isReadonly());
  }

  /** Shows the SST queue that the rules and campaigns of the PROGSCHED build for [from, to]. */
  void buildSSTs(TimeScale from, TimeScale to) {
    StringBuilder sb = new StringBuilder();
    try {
      Object[] result = sstsPanel.getProgsched().buildSSTs(from, to);
      AllSSTs ssts = (AllSSTs)result[0];
      int[] types = (int[])result[1];
      for (int i = 0; i < ssts.getNumberOfSST(); i++) {
        AbstractSST sst = ssts.getSST(i);
        sb.append(sst.getStartTime().toShortUT()).append("  schedule ").append(sst.getScheduleNumber())
          .append("  ").append(SST_TYPES[types[i]]).append('\n');
      }
    } catch (RuntimeException e) {
      sb.append("SSTs can not be built: ").append(e.getMessage());
    }
    txtSSTs.setText(sb.toString());
    txtSSTs.setCaretPosition(0);
  }

  String getSSTsText() {
    return txtSSTs.getText();
  }
}
