/*
 * Draws one playing card as a Swing panel, with a number label above a point label whose colours
 * and texts follow the card's side and point value. The constructor builds the labels, derives
 * side from owner and, for cards that are not places, the point from the number. After that,
 * setSide, reverse and erase change the card's state. The mouse handlers only act in game status
 * 2. Hovering a face-up card of owner 0 previews it and makes players 1 to pNum-1 choose and set
 * their cards. Clicking that card sends it to the user's selected slot and moves the game to
 * status 3.
 */
package nimmt;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class NimmtCard extends JPanel {
    /*
     カードは、持ち主、表か裏か、置かれている位置、数、点数、
                    前景色（数・点）、背景色、置かれている場所を持つ。
     カードの状態変化は、移動、反転、消去に集約される。
     なので、これらを行うメソッドを用意する。
    */
    int owner; // 0～10,11～:列,-10:場
    int side;// 1:表,-1:裏,0:場
    /**
     * Index into the slot arrays that getPlace reads: the owner's cardsPlace or one row of
     * raneCardPlace.
     */
    int position;
    int number;// 1～104
    int point;// 1,2,3,5,7点
    Color foreColor;
    Color backColor;
    /**
     * Only setPlace writes this; getPlace works its result out from owner and position instead.
     */
    NimmtCardPlace place;
    final static int moveTime = 1000;
    final static int eraseTime = 1000;

    /**
     * Creates new form NimmtCard
     */
    public NimmtCard(int owner,int number) {
        this.owner = owner;
        // Must come first, because the steps below write to lb_number and lb_point, which
        // initComponents creates.
        initComponents();
        // Gives the card its size at once, as move places it only by setLocation.
        this.setSize(120,160);
        iniSide(owner);
        // Place cards keep number 0, point 0 and the designer label texts; NimmtCardPlace clears
        // the texts itself.
        if(side == 0){return;}//場なら初期化終了
        this.number = number;
        this.setPoint(number);
        this.setColor();
        this.setLabel();
    }
    
    /**
     * Owner -10 gives side 0, owner 0 and row owners above 10 give face up, and owners 1 to 10
     * give face down. Example: owner 3 starts face down, owner 12 face up.
     */
    void iniSide(int owner){
        if(owner == -10){
            side = 0;
        }else if(owner <=10 && owner != 0){
            side = -1;
        }else{
            side = 1;
        }
    }
    void setOwner(int owner){this.owner = owner;}
    void setPosition(int position){this.position = position;}
    int getPosition(){return position;}
    /**
     * Colours and label texts both depend on side, so setting only the field would leave the old
     * look on screen.
     */
    void setSide(int side){
        this.side = side;
        this.setColor();
        this.setLabel();
    }
    int getSide(){return side;}
    /**
     * Checks go from the rarest divisor down, because 55 also divides by 11 and 5. Example: 55
     * gives 7, 22 gives 5, 20 gives 3, 15 gives 2 and 7 gives 1.
     */
    void setPoint(int number){
        if(number % 55 == 0){
            point = 7;
        }else if(number % 11 == 0){
            point = 5;
        }else if(number % 10 == 0){
            point = 3;
        }else if(number % 5 == 0){
            point = 2;
        }else{
            point = 1;
        }
    }
    int getPoint(){return point;}
    void setColor(){
        // Face-down and place cards share one black-and-red look that hides the point value.
        if(side < 1){
            backColor = Color.BLACK;
            foreColor = Color.RED;
            this.setBackground(backColor);
            lb_number.setForeground(foreColor);
            lb_point.setForeground(foreColor);
            return;
        }
        // setPoint only yields 1, 2, 3, 5 or 7, each of which has a case; any other value would
        // keep the previous colours.
        switch(point){
            case 1:
                backColor = Color.LIGHT_GRAY;
                foreColor = Color.BLACK;
                break;
            case 2:
                backColor = Color.ORANGE;
                foreColor = Color.CYAN;
                break;
            case 3:
                backColor = Color.CYAN;
                foreColor = Color.YELLOW;
                break;
            case 5:
                backColor = Color.RED;
                foreColor = Color.ORANGE;
                break;
            case 7:
                backColor = Color.DARK_GRAY;
                foreColor = Color.YELLOW;
                break;
        }
        this.setBackground(backColor);
        lb_number.setForeground(foreColor);
        lb_point.setForeground(foreColor);
    }
    void setLabel(){
        // The back hides the number and shows the game's name in the point label.
        if(side < 1){
            lb_number.setText("");
            lb_point.setText("6nimmt!");
            return;
        }
        lb_number.setText(String.valueOf(number));
        // The row has as many stars as the card has points, padded with wide spaces so each row
        // has seven characters. Example: 3 points shows three stars.
        switch(point){
            case 1:
                lb_point.setText("　　　★　　　");
                break;
            case 2:
                lb_point.setText("　　★　★　　");
                break;
            case 3:
                lb_point.setText("　★　★　★　");
                break;
            case 5:
                lb_point.setText("　★★★★★　");
                break;
            case 7:
                lb_point.setText("★★★★★★★");
                break;
        }
    }
    void setPlace(NimmtCardPlace place){
        this.place = place;
    }
    NimmtCardPlace getPlace(){
        // The user's cards map to the user's hand slots and row owners 11 and up map to row
        // owner-11. Every other owner gets null.
        if(this.owner == 0){return NimmtGame.player[owner].cardsPlace[position];}
        else if(this.owner > 10){return NimmtGame.raneCardPlace[owner-11][position];}
        
        return null;
    }
    
    void reverse(){
        // Swaps face up and face down; side 0 stays 0 but is redrawn with the back look.
        this.setSide(-getSide());
    
    }
    void move(Point p){
        this.setLocation(p);
 
    }
    void erase(){
        // With owner -10, getPlace returns null for this card afterwards; colours and labels are
        // left as they were.
        this.owner = -10;
        this.side = 0;
        this.setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lb_point = new javax.swing.JLabel();
        lb_number = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 2, true));
        setPreferredSize(new java.awt.Dimension(120, 160));
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                formMouseExited(evt);
            }
        });

        lb_point.setFont(new java.awt.Font("HGP創英角ﾎﾟｯﾌﾟ体", 0, 14));
        lb_point.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lb_point.setText("★★★★★★★");
        lb_point.setDoubleBuffered(true);

        lb_number.setFont(new java.awt.Font("Westwood LET", 0, 60));
        lb_number.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lb_number.setText("103");
        lb_number.setDoubleBuffered(true);

        // The point label keeps a fixed 23-pixel strip at the top and the number label fills the
        // rest of the height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(lb_point, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
            .add(lb_number, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lb_point, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(lb_number, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void formMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
        // Only the user's own cards respond, and only while the game waits for a choice.
        if(NimmtGame.status != 2){return;}
        if(owner == 0){
            // The user's hand count is lowered here, because cardSelect sets it only for
            // computers.
            NimmtGame.player[owner].selectedCard = this;
            NimmtGame.player[owner].hand--;
            //カードの表示
            reverse();
            //カードの移動
            NimmtGame.cardMove(this,NimmtGame.player[owner].selectedCardPlace);
            // The hover left the border green; exiting can't reset it once status moves on, so it
            // is reset here.
            setBorder(new LineBorder(Color.BLACK, 2, true));
            //ゲームの状態遷移
            NimmtGame.status = 3;
            // Status 3 stops these handlers until the game returns to status 2, so only one card
            // is chosen per turn.
            NimmtGame.bt_open.setEnabled(true);
            NimmtGame.bt_back.setEnabled(true);
            NimmtGame.lb_message.setText("openボタンをクリックしてください。");
            NimmtGame.testLabel.setText("Status "+NimmtGame.status);//test
        }
    }//GEN-LAST:event_formMouseClicked

    private void formMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // Every hover reruns cardSelect and cardSet for the computers, so they may choose several
        // times in one turn.
        if(NimmtGame.status != 2){return;}
        //カードのプレビュー
        if((owner == 0)&&(side == 1)){
            setBorder(new LineBorder(Color.GREEN, 2, true));
            //カードあわせ
            for(int i = 1;i < NimmtGame.pNum;i++){
                NimmtGame.player[i].cardSelect();
                NimmtGame.cardSet(NimmtGame.player[i].selectedCard,NimmtGame.player[i].selectedCardPlace);
            }
        }
    }//GEN-LAST:event_formMouseEntered

    private void formMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseExited
        // Resets the border on any card, even one that was never highlighted.
        if(NimmtGame.status != 2){return;}
        //カードのプレビュー解除
        setBorder(new LineBorder(Color.BLACK, 2, true));
    }//GEN-LAST:event_formMouseExited

    /**
     * Number and point labels, created in initComponents and read by setColor and setLabel.
     */
    JLabel lb_number;
    JLabel lb_point;
    // End of variables declaration//GEN-END:variables

}
