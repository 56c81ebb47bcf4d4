/*
 * Color-codes the cells and column headers of a ListPanel's table. The cell renderer wraps the
 * table's existing String renderer and recolors each cell by two tests: whether its row differs
 * from the previous state, and whether it is selected. The palette also depends on the read-only
 * mode. The header renderer wraps the header's default renderer and switches to attention colors,
 * with a count tooltip, while any entry is changed. The mode index is read on every render, so
 * setReadonly may be called before or after setup and takes effect on the next repaint.
 */
package IxreDor.Display;

import IxreDor.Const;
import IxreDor.Editors.ListPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
* Installs cell and header renderers on a ListPanel table.
* Two sets of colors are used to select the
* foreground and background colors.
* One set determines colors of unmodified entries,
* another one - modified entries.
*/

public class TableColorRenderer
{
    private static final String MODIFIED_TOOLTIP_REVERT_HINT = "<BR>" +
                                   "Click mouse right button, if you want" +
                                   "<BR>" +
                                   "to revert all entries to the original state</HTML>";

    /**
     * Used whole when exactly one entry is changed, so it carries its own opening HTML tag.
     */
    private static final String MODIFIED_TOOLTIP_ONE_ENTRY = "<HTML>1 entry has been modified" +
                                   "<BR>" +
                                   "Click mouse right button, if you want" +
                                   "<BR>" +
                                   "to revert all entries to the original state</HTML>";

    /**
     * Plural tail; the opening HTML tag and the count are prepended at render time, so a count of
     * 3 shows "3 entries have been modified" followed by the revert hint.
     */
    private static final String MODIFIED_TOOLTIP_ENTRIES = " entries have been modified" +
                                   "<BR>" +
                                   "Click mouse right button, if you want" +
                                   "<BR>" +
                                   "to revert all entries to the original state</HTML>";


    // 1st colors are used for editable, the 2nd - not editable fields

    private Color[]
    selectedNotModifiedFgColor = { Color.BLACK,  new Color( 20,  20,  20) };

    private Color[]
    selectedNotModifiedBgColor = { new Color( 50, 190,  2), new Color( 45, 170,  2) };

    private Color[]
    notSelectedNotModifiedFgColor = { Color.BLACK,  new Color( 80,  80,  80) };

    private Color[]
    notSelectedNotModifiedBgColor = { new Color(192, 192, 192), new Color(225, 225, 225) };

    /**
     * Modified selected rows get light text on a darker green, so they stay distinguishable from
     * unmodified selected rows.
     */
    private Color[]
    selectedModifiedFgColor = { Color.WHITE,
                                new Color(225, 225, 225) };

    private Color[]
    selectedModifiedBgColor = { new Color( 30, 110,  1), new Color( 50, 190,  2) };

    private Color[]
    notSelectedModifiedFgColor = { Color.BLACK, new Color( 10,  10,  10) };

    private Color[]
    notSelectedModifiedBgColor = { Color.WHITE, new Color(245, 245, 245) };

    /**
     * Captured in setup and restored on the header whenever no entries are changed.
     */
    private Color
    listForeground;

    private Color
    listBackground;

    private boolean readonly = false;
    /**
     * Index into every palette array: 0 for editable, 1 for read-only.
     */
    private int colInd = 0;

    public void setup( ListPanel list ) {
        // The ListPanel is cast to Component, so it must be a Component at runtime or this throws
        // ClassCastException.
        listForeground = ((Component) list).getForeground();
        listBackground = ((Component) list).getBackground();
        // The CellRenderer constructor runs before setDefaultRenderer, so it captures the table's
        // previous String renderer as its delegate rather than itself.
        list.getTable().setDefaultRenderer( String.class, new CellRenderer( list ) );
        list.getTable().getTableHeader().setDefaultRenderer( new HeaderRenderer(list) );
    }

   /**
   * Make the color scheme dependent on the 'readonly' mode.
   * @param readonly whether 'readonly' mode has been requested
   */
    public void setReadonly( boolean readonly ) {
        this.readonly = readonly;
        // Only colInd affects rendering; true selects the second color of each pair.
        if (readonly)
           colInd = 1;
        else
           colInd = 0;
    }

    private class CellRenderer implements TableCellRenderer
    {
        private ListPanel list;
        private TableCellRenderer renderer;

        public CellRenderer( ListPanel list ) {
            this.list = list;
            // The delegate keeps supplying text, font and border; this class only overrides the
            // colors.
            renderer = list.getTable().getDefaultRenderer( String.class );
        }

        public Component getTableCellRendererComponent( JTable table,   Object obj,
                                                        boolean isSelected, boolean hasFocus, int row, int column ) {
            // The delegate sets its own colors first, so they must be overwritten after this call
            // on every render.
            Component component = renderer.getTableCellRendererComponent( table, obj, isSelected, hasFocus, row, column );
            // The four branches cover modified or unmodified crossed with selected or not, all
            // indexed by the current mode.
            if( list.isDiffWithPrev( row ) ) {
               if( isSelected ) {
                   component.setForeground( selectedModifiedFgColor[colInd] );
                   component.setBackground( selectedModifiedBgColor[colInd] );
               }
               else {
                   component.setForeground( notSelectedModifiedFgColor[colInd] );
                   component.setBackground( notSelectedModifiedBgColor[colInd] );
               }
            }
            else {
               if( isSelected ) {
                   component.setForeground( selectedNotModifiedFgColor[colInd] );
                   component.setBackground( selectedNotModifiedBgColor[colInd] );
               }
               else {
                   component.setForeground( notSelectedNotModifiedFgColor[colInd] );
                   component.setBackground( notSelectedNotModifiedBgColor[colInd] );
               }
            }
            return component;
        }
    }

    private class HeaderRenderer implements TableCellRenderer {
        private ListPanel list;
        private TableCellRenderer renderer;

        public HeaderRenderer( ListPanel list ) {
            this.list = list;
            renderer = list.getTable().getTableHeader().getDefaultRenderer();
        }

        public Component getTableCellRendererComponent( JTable table,   Object obj,
                                                        boolean isSelected, boolean hasFocus, int row, int column ) {
            // The delegate may reuse one component for all headers, so every property set below
            // must be reset in the other branch.
            Component component = renderer.getTableCellRendererComponent( table, obj, isSelected, hasFocus, row, column );
            JComponent jComponent = null;
            // A tooltip can only be set on a JComponent, while the colors apply to any Component.
            if( component instanceof JComponent )
                jComponent = (JComponent) component;

            // The count is queried on each header paint, so the header must be repainted to
            // reflect edits.
            int numberOfChangedEntries = list.getNumberOfChangedEntries();
            if( numberOfChangedEntries > 0 ) {
                component.setForeground( Const.ATTENTION_OP_FGCOLOR );
                component.setBackground( Const.ATTENTION_OP_BGCOLOR );
                if( jComponent != null ) {
                    // Counts above 1 build the plural text; exactly 1 uses the prebuilt singular
                    // text.
                    String toolTip = numberOfChangedEntries > 1 ?
                                        new StringBuilder( "<HTML>" ).
                                         append( numberOfChangedEntries ).append( MODIFIED_TOOLTIP_ENTRIES ).toString() :
                                        MODIFIED_TOOLTIP_ONE_ENTRY;
                    jComponent.setToolTipText( toolTip );
                }
            }
            else {
                component.setForeground( listForeground );
                component.setBackground( listBackground );
                if( jComponent != null ) {
                    // Clears the tooltip so a reused header component does not keep a stale count
                    // once all changes are gone.
                    jComponent.setToolTipText(null);
                }
            }
            return component;
        }
    }
}
