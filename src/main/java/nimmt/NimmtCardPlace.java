/*
 * Blank card-sized slot, coloured like the main panel, that marks where cards go.
 */
package nimmt;

public class NimmtCardPlace  extends NimmtCard{
    //カードを置く位置を示す板みたいなもの
    public NimmtCardPlace(){
        super(-10,0);
        this.setBackground(NimmtGame.mainPanel.getBackground());
        lb_point.setText("");
        lb_number.setText("");
    
    }
    
}
