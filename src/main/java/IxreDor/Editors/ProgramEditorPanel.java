package IxreDor.Editors;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.F_AuthorTag;
import IxreDor.Data.Field;
import IxreDor.Data.FieldDesc;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.ProField;
import IxreDor.Data.ProgSched;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Editor of one program: a working copy of the hot slot's program with its title, its operation
 * (chosen in an empty slot from the operation codes) and the values of the operation's fields with
 * their names, mnemonics and units. A value that the field's check refuses stays in its cell, and the check
 * message is shown below.
 */
public class ProgramEditorPanel extends JPanel {
  private static final String[] COLUMN_TITLE = {"Field", "Value", "Units"};
  private static final FieldDesc OP_CODE_DESC = AppSpecificForge.getOperationCodeDesc();

  private ProgSched progsched;
  private int index;
  private AbstractProgram program;
  /** The leaf fields shown, each as {its structure, its index there}. */
  private Vector<Object[]> rows = new Vector<Object[]>();
  private boolean loading = false;

  private JLabel lblNumber = new JLabel("Program #");
  JTextField txtTitle = new JTextField(16);
  JComboBox<String> cmbOperation = new JComboBox<String>(OP_CODE_DESC.getNames());
  JButton btnClear = new JButton("Clear");
  private JTable table = new JTable();
  private AbstractTableModel model;
  JLabel lblError = new JLabel(" ");

  public ProgramEditorPanel(ProgSched progsched) {
    super(new BorderLayout());
    this.progsched = progsched;
    model = new AbstractTableModel() {
      public int getColumnCount() { return COLUMN_TITLE.length; }
      public int getRowCount() { return rows.size(); }
      public String getColumnName(int col) { return COLUMN_TITLE[col]; }
      public boolean isCellEditable(int row, int col) {
        return col == 1 && !ProgramEditorPanel.this.progsched.isReadonly();
      }
      public Object getValueAt(int row, int col) {
        Field field = getField(row);
        if (col == 0) return field.getName() + " (" + field.getMnemonic() + ")";
        if (col == 1) return field.isValueSet() ? field.get().toString() : "";
        return getUnits(field.getDesc());
      }
      public void setValueAt(Object value, int row, int col) {
        ((FieldStruct)rows.get(row)[0]).put(((Integer)rows.get(row)[1]).intValue(), ((String)value).trim());
        fireTableRowsUpdated(row, row);
      }
    };
    table.setModel(model);
    table.getColumnModel().getColumn(1).setCellEditor(new ValueEditor());
    cmbOperation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (loading) return;
        stopEditing();
        program.putOperationCode((int)OP_CODE_DESC.getCodes()[cmbOperation.getSelectedIndex()]);
        showProgram();
      }
    });
    btnClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopEditing();
        program = AppSpecificForge.getNullProgram();
        txtTitle.setText("");
        showProgram();
      }
    });
    JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    north.add(lblNumber);
    north.add(new JLabel("Title:"));
    north.add(txtTitle);
    north.add(new JLabel("Operation:"));
    north.add(cmbOperation);
    north.add(btnClear);
    lblError.setForeground(Color.RED);
    add(north, BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);
    add(lblError, BorderLayout.SOUTH);
  }

  /** Checks a value typed into a cell with the field's own check before it is put. */
  private class ValueEditor extends DefaultCellEditor {
    ValueEditor() {
      super(new JTextField());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
      ((JTextField)getComponent()).setBorder(new LineBorder(Color.BLACK));
      return super.getTableCellEditorComponent(table, value, isSelected, row, col);
    }

    public boolean stopCellEditing() {
      Object[] row = rows.get(table.getEditingRow());
      String errMsg = ((FieldStruct)row[0]).check(((Integer)row[1]).intValue(), ((JTextField)getComponent()).getText().trim());
      lblError.setText(errMsg == null ? " " : errMsg);
      ((JTextField)getComponent()).setBorder(new LineBorder(errMsg == null ? Color.BLACK : Color.RED));
      return errMsg == null && super.stopCellEditing();
    }
  }

  private Field getField(int row) {
    return (Field)((FieldStruct)rows.get(row)[0]).getProField(((Integer)rows.get(row)[1]).intValue());
  }

  /** The units, and for a coded field its codes with their names. */
  private static String getUnits(FieldDesc desc) {
    String units = desc.getExtUnits().getName();
    for (int i = 0; desc.getCodes() != null && desc.getNames() != null && i < desc.getCodes().length; i++)
      units += " " + desc.getCodes()[i] + "=" + desc.getNames()[i];
    return units.trim();
  }

  private void stopEditing() {
    if (table.isEditing()) table.getCellEditor().cancelCellEditing();
  }

  void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
  }

  /** Edits a working copy of the program of slot index. */
  public void setProgram(int index) {
    stopEditing();
    this.index = index;
    AllPrograms programs = progsched.getPrograms();
    program = (AbstractProgram)((ProField)programs.getProgram(index)).clone();
    lblNumber.setText("Program #" + AllPrograms.indexToNumber(index));
    txtTitle.setText(programs.getAuthorTag(index).getTitle());
    showProgram();
  }

  private void showProgram() {
    boolean editable = !progsched.isReadonly();
    boolean empty = program.getOperation() == null;
    loading = true;
    cmbOperation.setSelectedIndex(OP_CODE_DESC.getIndexOfCode(program.getOperationCode()));
    loading = false;
    cmbOperation.setEnabled(editable && (empty || progsched.getPrograms().isEmpty(index)));
    btnClear.setEnabled(editable && !empty);
    txtTitle.setEditable(editable && !empty);
    rows.clear();
    if (!empty) addRows((FieldStruct)program.getOperation());
    model.fireTableDataChanged();
    lblError.setText(" ");
  }

  private void addRows(FieldStruct struct) {
    for (int i = 0; i < struct.getNumberOfFields(); i++) {
      if (struct.getProField(i) instanceof Field && !struct.isFillingField(i)) rows.add(new Object[] {struct, Integer.valueOf(i)});
      else if (struct.getProField(i) instanceof FieldStruct) addRows((FieldStruct)struct.getProField(i));
    }
  }

  private String getTitle() {
    return txtTitle.getText().trim();
  }

  /**
   * Null if the program being edited may be stored, else the check message of the value refused
   * in its cell, of the title or of the program (e.g. a field not set yet).
   */
  public String check() {
    if (table.isEditing() && !table.getCellEditor().stopCellEditing()) return lblError.getText();
    String errMsg = new F_AuthorTag().check("TITLE", getTitle());
    if (errMsg == null) errMsg = ((ProField)program).check();
    lblError.setText(errMsg == null ? " " : errMsg.replace('\n', ' ').replace('\r', ' '));
    return errMsg;
  }

  /** The working copy or its title differs from the slot's. */
  public boolean isObjectInEditorChanged() {
    AllPrograms programs = progsched.getPrograms();
    return !program.equals(programs.getProgram(index)) || !getTitle().equals(programs.getAuthorTag(index).getTitle());
  }

  /** Stores the working copy and its title into the slot. */
  public void accept() {
    progsched.getPrograms().setProgram(program, index);
    progsched.getPrograms().getAuthorTag(index).setTitle(getTitle());
  }

  public JTable getTable() {
    return table;
  }
}
