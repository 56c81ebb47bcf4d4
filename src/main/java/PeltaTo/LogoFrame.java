package PeltaTo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class LogoFrame extends JPanel {

  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private BoxLayout boxLayout1;
  private BoxLayout boxLayout2;
  private JLabel jLabel1 = new JLabel();
  private JProgressBar progressBar = new JProgressBar();
  private JLabel jLabel2 = new JLabel();
  private JLabel logoLabel = new JLabel();
  private JLabel bbLabel = new JLabel();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JLabel jLabel3 = new JLabel();
  private JLabel jLabel4 = new JLabel();
  private JLabel progressLabel = new JLabel();
  /**
   * Counter behind the progress bar; it starts at 0 and only nextBar raises it.
   */
  private int currentProgressValue;
  
  
  /**Construct the frame*/
  public LogoFrame() {
    // Any failure during layout is printed and swallowed, so the panel is still returned, possibly
    // with only part of its components added.
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**Component initialization*/
  private void jbInit() throws Exception  {
    boxLayout1 = new BoxLayout(this, BoxLayout.X_AXIS);
    this.setLayout(boxLayout1);
    this.setSize(350, 210);
    jLabel1.setText("PeltaTo v 3.5.2b7");
    jLabel1.setFont(new java.awt.Font("Helvetica", Font.BOLD | Font.ITALIC, 20));
    jLabel2.setText("Copyright (c) ExampleLab 1998-2013");
    // getResource looks up the image next to this class's package. If it is missing, the null URL
    // makes the ImageIcon constructor throw, and the constructor's catch leaves the rest of the
    // layout undone.
    logoLabel.setIcon(new ImageIcon(getClass().getResource("SAO-X-logo.gif")));
    bbLabel.setIcon(new ImageIcon(getClass().getResource("PeltaTo-version.gif")));
    boxLayout2 = new BoxLayout(jPanel2,BoxLayout.Y_AXIS);
    progressLabel.setText("Loading complete");
    progressBar.setMinimum(0);
    // With range 0..1, the first nextBar call fills the bar. Later calls still raise the counter,
    // but the bar's model clamps its value to the maximum.
    progressBar.setMaximum(1);
    // The 5-pixel left inset indents only the bar relative to the labels above it.
    progressBar.setBorder(new EmptyBorder(0,5,0,0));
    currentProgressValue = 0;
    jLabel1.setForeground(Color.black);
    jLabel2.setForeground(Color.black);
    jPanel2.setLayout(boxLayout2);
    jPanel2.setBorder(null);
    // Rigid areas in the vertical column act as fixed gaps: 5 pixels around the title block and 1
    // pixel above the progress text.
    jPanel2.add(Box.createRigidArea(new Dimension(1,5)));
    jPanel2.add(jLabel1, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(Box.createRigidArea(new Dimension(1,5)));
    jPanel2.add(logoLabel, null);
    jPanel2.add(Box.createRigidArea(new Dimension(1,1)));
    jPanel2.add(progressLabel, null);
    jPanel2.add(progressBar, null);
    jPanel2.add(Box.createRigidArea(new Dimension(1,5)));
    jLabel3.setText("Example Institute");
    jLabel3.setFont(new java.awt.Font("Dialog", Font.ITALIC, 12));
    jPanel2.add(jLabel3, null);
    jLabel4.setText("Example Space Weather Lab");
    jLabel4.setFont(new java.awt.Font("Dialog", Font.ITALIC, 12));
    jPanel2.add(jLabel4, null);
    // Vertical glue soaks up spare height, so the column stays packed at the top.
    jPanel2.add(Box.createVerticalGlue());
    jPanel1.setLayout(borderLayout2);
    jPanel1.add(bbLabel, BorderLayout.NORTH);
    // The 25-pixel left inset keeps the version image apart from the left-hand column.
    jPanel1.setBorder(new EmptyBorder(5,25,0,0));
    this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    // An etched outline plus 10 pixels of padding on every side frames the whole panel.
    this.setBorder(new CompoundBorder(new EtchedBorder(),new EmptyBorder(10,10,10,10)));
    // Fixed 10-pixel horizontal struts on both ends pad the row of the two panels.
    this.add(Box.createRigidArea(new Dimension(10,1)));
    this.add(jPanel2);
    this.add(jPanel1);
    this.add(Box.createRigidArea(new Dimension(10,1)));
  }

  public void nextBar(String progressLabelStr) {
    progressLabel.setText(progressLabelStr);
    // Pre-increment: the first call sets value 1, which fills the 0..1 bar.
    progressBar.setValue(++currentProgressValue);
  }
  
} /**Class LogoFrame*/
